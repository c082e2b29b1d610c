/*
 * Draws a fixed diagram on a solid background: a picture loaded from the asset svg/line.svg, then
 * a chain of animated shapes and connecting lines that play one after another. Construction loads
 * the picture. Each size change computes a uniform scale and centering offsets for a 720 by 1120
 * design area and rebuilds the animation list at that scale. Nothing animates until startAnimation
 * resets every entry and sets the state flag; from then on onDraw advances the first unfinished
 * entry each frame and keeps requesting frames until all report finished. A CheckListener given
 * through setCheckOutListener is handed to every entry and is notified from onDraw once everything
 * has finished.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.usercare.util.svg.CheckListener;
import com.ralsadex.usercare.util.svg.CircleCheckAnimation;
import com.ralsadex.usercare.util.svg.CircleExpandAnimation;
import com.ralsadex.usercare.util.svg.PathProgressAnimation;
import com.ralsadex.usercare.util.svg.PathTrailAnimation;
import com.ralsadex.usercare.util.svg.PictureBounds;
import com.ralsadex.usercare.util.svg.SVGParseException;
import com.ralsadex.usercare.util.svg.SvgAnimation;
import com.ralsadex.usercare.util.svg.SvgLoader;
import com.ralsadex.usercare.util.svg.SvgPathParser;
import com.ralsadex.usercare.util.svg.WaveFillAnimation;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared list whose order is the playback order. onSizeChanged and setMyLinePath write
 * to it, and startAnimation and onDraw read and advance it, so reordering the paths.add calls in
 * buildPaths reorders what appears on screen.
 */
public class MySVGView extends View {

    /**
     * Playback queue. onDraw draws entries from index 0 up to and including the first unfinished
     * one, so entries later in the list stay invisible until everything before them has finished.
     * It is emptied and refilled on every size change.
     */
    private List<SvgAnimation> paths = new ArrayList<>();

    /**
     * Background picture. It stays null if the asset cannot be read or parsed; onDraw then skips
     * it and draws only the solid color and the animations.
     */
    PictureBounds svgDocument;
    /**
     * Uniform factor from the 720 by 1120 design area to view pixels, set in onSizeChanged; it
     * stays 1 until the first layout.
     */
    private float scale = 1;//缩放系数
    /**
     * These offsets center the scaled design area in the view. onDraw applies them once through
     * canvas.translate, so shape coordinates themselves are only scaled, never shifted.
     */
    private float offsetX = 0; //x的偏移量
    private float offsetY = 0;
    /**
     * At 0, onDraw draws only the background and requests no frames. startAnimation sets it to 1,
     * and nothing in this class sets it back.
     */
    private int state = 0;//是否开始播放动画

    /**
     * Kept so it can be passed again to the entries created by each rebuild, and so onDraw can
     * notify it when all entries are done.
     */
    private CheckListener checkOutListener;

    /**
     * Both are ARGB color ints and are read only when buildPaths runs. A change to either field
     * therefore shows up after the next size change, not on the next frame. The alpha byte of
     * fillColor is zero.
     */
    public int strokeColor = 0xFFFFFFFF;
    public int fillColor = 0x00AAC4E8;

    public MySVGView(Context context) {
        super(context);
        initSvg(context, null);
    }

    public MySVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSvg(context, attrs);
    }

    public MySVGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSvg(context, attrs);
    }

    /**
     * Loads the background picture once per view instance. Failures are only printed and leave
     * svgDocument null. The view is switched to a software layer first, so every later draw of
     * this view, picture and animations alike, goes through software rendering.
     */
    private void initSvg(Context context, AttributeSet attrs) {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            svgDocument = SvgLoader.loadFromAsset(getContext().getAssets(), "svg/line.svg");
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the design area inside the view using the smaller of the two ratios, so nothing is
     * cropped, then splits the leftover space evenly on both sides. Example: a 1080 by 1920 view
     * gives scaleW 1.5 and scaleH about 1.714, so scale is 1.5. The drawn area is then 1080 by
     * 1680, offsetX is 0 and offsetY is (1920 − 1680) / 2 = 120.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Design-space size. The path coordinates in buildPaths use these units, and so does the
        // background picture, which onDraw scales by the same factor.
        final int SVGWIDTH = 720;
        final int SVGHEIGHT = 1120;
        // Multiplying by 1.0f makes the division floating point. With integer division, a view
        // smaller than the design area would get a ratio of 0.
        float scaleW = w * 1.0f / SVGWIDTH;
        float scaleH = h * 1.0f / SVGHEIGHT;
        scale = scaleW > scaleH ? scaleH : scaleW;
        offsetX = (w - SVGWIDTH * scale) / 2;
        offsetY = (h - SVGHEIGHT * scale) / 2;
        // Runs on every size change, after scale is known, because every shape is built from the
        // current scale. Entries built at the previous scale are dropped first.
        paths.clear();
        buildPaths();
    }

    /**
     * Creates every animation entry at the current scale and appends them in playback order: a
     * wave-filled shape, an expanding circle, then alternating lines and check shapes, and finally
     * a trail line. Each shape's first two constructor values are design coordinates times scale.
     * The third is the gap to the lines that join the shape: the first line ends at x 284 and the
     * next starts at y 183, which are 327 − 43 and 226 − 43 for the shape between them.
     */
    private void buildPaths() {
        // Multiplies each parsed coordinate by scale only. The centering offset is left out
        // because onDraw already translates the canvas, and adding it here would shift every shape
        // twice.
        SvgPathParser pathParser = new SvgPathParser() {
            @Override
            protected float transformX(float x) {
                return x * scale;
            }

            @Override
            protected float transformY(float y) {
                return y * scale;
            }

        };
        // A malformed path string ends the whole build at the catch below. Entries added before it
        // stay in the list, later ones are never created, and the listener is not passed to the
        // entries that were built.
        try {
            /**左上角图形*/
            SvgAnimation shapPath = new WaveFillAnimation(scale * 131, scale * 133, scale * 44,
                    pathParser.parsePath("M 124.00,96.11 " +
                            "C 128.35,97.62 130.46,100.04 133.00,100.04 135.76,100.04 137.87,97.27 143.00,95.79 151.61,93.30 162.15,95.23 168.70,101.47 " +
                            "176.59,108.98 178.77,123.70 173.01,133.00 170.31,137.35 155.57,151.43 151.00,156.00 148.19,158.81 136.85,170.95 134.00,171.66 " +
                            "131.17,172.37 128.84,169.73 127.00,167.98 127.00,167.98 114.00,155.00 114.00,155.00 " +
                            "109.15,150.15 95.15,137.02 92.41,132.00 90.18,127.88 90.00,124.55 90.00,120.00 " +
                            "90.00,107.69 96.03,99.11 108.00,95.53 " +
                            "112.71,94.76 119.46,94.53 124.00,96.11 Z"
                    ));
            // Every entry gets setScale and setColor the same way. Because the color is a
            // primitive int, the entry receives the field's value at build time.
            shapPath.setScale(scale);
            shapPath.setColor(strokeColor);
            paths.add(shapPath);
            /*圆形*/
            SvgAnimation shapPath1 = new CircleExpandAnimation(scale * 134, scale * 225, scale * 10);
            shapPath1.setScale(scale);
            shapPath1.setColor(strokeColor);
            paths.add(shapPath1);
            /*第一根线*/
            PathProgressAnimation animPath = new PathProgressAnimation(pathParser.parsePath(
                            "M 134,235 134,317 225,317 225,226 284,226"
                    )
            );
            // speed is assigned through the class name, so it is static and this single assignment
            // sets it for every PathProgressAnimation, including the lines built after this one.
            // It is one six-hundredth of this first line's scaled length, so it grows with the
            // view and is recomputed on each rebuild.
            PathProgressAnimation.speed = animPath.getLength() / 600;
            animPath.setScale(scale);
            animPath.setColor(strokeColor);
            paths.add(animPath);

            /**第一个转折点图形*/
            SvgAnimation shapPath2 = new CircleCheckAnimation(scale * 327, scale * 226, scale * 43,
                    pathParser.parsePath("M 343.68,216.00 " +
                            "                            C 342.68,219.63 336.04,223.40 336.04,227.00 " +
                            " 336.04,230.60 342.78,234.47 343.66,238.00 " +
                            "  344.28,240.48 342.45,242.31 340.94,244.00 " +
                            "  337.27,248.09 332.97,252.65 328.00,255.00 " +
                            "  328.00,255.00 328.00,234.00 328.00,234.00 " +
                            "  325.30,236.69 317.14,245.81 313.11,244.67 " +
                            "  311.56,244.23 310.95,243.07 310.00,242.00 " +
                            "  310.00,242.00 319.99,232.17 319.99,232.17 " +
                            "  319.99,232.17 323.96,227.00 323.96,227.00 " +
                            "  323.96,227.00 319.99,221.83 319.99,221.83 " +
                            "  319.99,221.83 310.00,211.00 310.00,211.00 " +
                            "  311.35,210.16 312.20,209.19 314.00,209.18 " +
                            "  317.71,209.15 325.35,217.35 328.00,220.00 " +
                            "  328.00,220.00 328.00,199.00 328.00,199.00 " +
                            "  332.69,200.38 345.20,210.46 343.68,216.00 ZM 333.00,219.00" +
                            "                            C 338.49,216.14 337.46,214.31 334.00,210.00 " +
                            " 334.00,210.00 333.00,219.00 333.00,219.00 ZM 333.00,244.00" +
                            "                            C 337.48,240.46 338.36,239.11 334.00,235.00 " +
                            " 334.00,235.00 333.00,244.00 333.00,244.00 Z"
                    )
            );
            shapPath2.setScale(scale);
            shapPath2.setColor(strokeColor);
            shapPath2.setStrokeColor(fillColor);
            // Only this check shape also gets setFillColor; the other check shapes below get no
            // such call.
            shapPath2.setFillColor(strokeColor);
            // Each check shape gets its own setType value: 11 here and 1 through 8 below. How a
            // value is used is decided inside CircleCheckAnimation.
            shapPath2.setType(11);
            paths.add(shapPath2);

            /**第二根线*/
            PathProgressAnimation line1Path = new PathProgressAnimation(pathParser.parsePath(
                            "M 335,183 335,166 480,166"
                    )
            );
            line1Path.setScale(scale);
            line1Path.setColor(strokeColor);
            paths.add(line1Path);

            // The same layout rule holds here. The second line ends at 480,166, which is 523 − 43,
            // and the third line starts at 523,209, which is 166 + 43.
            SvgAnimation shapPath3 = new CircleCheckAnimation(scale * 523, scale * 166, scale * 43,
                    pathParser.parsePath("M 512.35,175.00 " +
                            "                            C 511.58,171.24 506.68,169.19 505.71,161.00 " +
                            " 503.98,146.49 517.94,138.36 531.00,141.53 " +
                            "  541.12,143.99 546.78,155.35 543.39,165.00 " +
                            "  541.65,169.93 538.26,172.01 537.65,175.00 " +
                            "  537.06,177.90 539.94,181.80 540.42,184.98 " +
                            "  540.72,187.00 540.12,190.22 537.33,188.83 " +
                            "  533.46,186.91 534.45,180.53 528.00,177.00 " +
                            "  528.00,179.63 529.01,189.80 525.00,189.80 " +
                            "  520.99,189.80 522.00,179.63 522.00,177.00 " +
                            "  517.19,179.63 515.63,185.37 513.00,190.00 " +
                            "  504.65,186.63 513.46,180.44 512.35,175.00 ZM 514.01,152.10" +
                            "                            C 508.41,160.57 514.95,171.75 525.00,171.52 " +
                            " 535.53,171.27 542.22,159.64 535.35,151.21 " +
                            "  532.67,147.92 529.01,146.98 525.00,146.60 " +
                            "  520.58,147.02 516.61,148.17 514.01,152.10 ZM 531.61,152.43" +
                            "                            C 536.84,157.36 534.64,165.73 527.98,167.57 " +
                            " 516.58,170.71 509.54,155.72 522.02,150.57 " +
                            "  525.61,149.95 528.71,149.69 531.61,152.43 Z"
                    )
            );
            shapPath3.setScale(scale);
            shapPath3.setColor(strokeColor);
            shapPath3.setStrokeColor(fillColor);
            shapPath3.setType(1);
            paths.add(shapPath3);

            /**第三根线*/
            PathProgressAnimation line2Path = new PathProgressAnimation(pathParser.parsePath(
                            "M 523,209 523,349 592,349"
                    )
            );
            line2Path.setScale(scale);
            line2Path.setColor(strokeColor);
            paths.add(line2Path);

            // This shape uses 37 instead of 43, and both joins match it: 629 − 37 = 592, where the
            // third line ends, and 349 + 37 = 386, where the fourth starts.
            SvgAnimation shapPath4 = new CircleCheckAnimation(scale * 629, scale * 349, scale * 37,
                    pathParser.parsePath("M 640.00,336.47 " +
                            "                             C 642.45,337.25 645.13,337.05 646.71,339.43 " +
                            "  648.51,342.14 648.05,352.39 648.00,356.00 " +
                            "  647.96,358.37 648.04,361.58 646.26,363.40 " +
                            "  644.36,365.34 640.53,364.99 638.00,365.00 " +
                            "  638.00,365.00 622.00,365.00 622.00,365.00 " +
                            "  612.47,364.82 613.97,361.23 614.00,347.00 " +
                            "  614.00,344.84 613.78,341.24 615.02,339.43 " +
                            "  616.33,337.53 622.49,336.23 625.28,334.88 " +
                            "  632.35,332.73 633.79,334.52 640.00,336.47 ZM 632.00,359.73" +
                            "                             C 640.96,358.64 642.36,343.45 630.00,342.58 " +
                            "  617.34,345.87 622.23,360.92 632.00,359.73 ZM 632.86,355.38" +
                            "                             C 627.87,357.32 623.07,351.03 629.22,346.79 " +
                            "  636.59,346.03 637.22,353.68 632.86,355.38 Z"
                    )
            );
            shapPath4.setScale(scale);
            shapPath4.setColor(strokeColor);
            shapPath4.setStrokeColor(fillColor);
            shapPath4.setType(2);
            paths.add(shapPath4);
            /**第四根线*/
            PathProgressAnimation line3Path = new PathProgressAnimation(pathParser.parsePath(
                            "M 629,386 629,410 523,410"
                    )
            );
            line3Path.setScale(scale);
            line3Path.setColor(strokeColor);
            paths.add(line3Path);

            // The fourth line runs left to x 523, which is 478 + 45, so it meets this shape on its
            // right side. The fifth line starts at y 455 = 410 + 45.
            SvgAnimation shapPath5 = new CircleCheckAnimation(scale * 478, scale * 410, scale * 45,
                    pathParser.parsePath("M 495.00,387.00" +
                            "                            C 495.00,387.00 484.00,408.00 484.00,408.00 " +
                            " 484.00,408.00 494.00,408.00 494.00,408.00 " +
                            "  492.27,413.94 480.32,433.27 476.00,438.00 " +
                            "  476.00,438.00 476.00,416.00 476.00,416.00 " +
                            "  476.00,416.00 467.00,416.00 467.00,416.00 " +
                            "  467.00,416.00 467.00,387.00 467.00,387.00 " +
                            "  467.00,387.00 495.00,387.00 495.00,387.00 Z"
                    )
            );
            shapPath5.setScale(scale);
            shapPath5.setColor(strokeColor);
            shapPath5.setStrokeColor(fillColor);
            shapPath5.setType(3);

            paths.add(shapPath5);

            paths.add(line3Path);

            /**第五根线*/
            PathProgressAnimation line4Path = new PathProgressAnimation(pathParser.parsePath(
                            "M 478,455 478,477 507,477 507,574"
                    )
            );
            line4Path.setScale(scale);
            line4Path.setColor(strokeColor);
            paths.add(line4Path);

            // The fifth line ends at y 574 = 625 − 51, and the sixth line starts at x 456 = 507 −
            // 51.
            SvgAnimation shapPath6 = new CircleCheckAnimation(scale * 507, scale * 625, scale * 51,
                    pathParser.parsePath("M 514.00,618.00 " +
                            "                            C 514.00,618.00 514.00,651.00 514.00,651.00 " +
                            " 514.00,651.00 497.00,636.60 497.00,636.60 " +
                            "  497.00,636.60 485.00,636.00 485.00,636.00 " +
                            "  485.00,636.00 485.00,616.00 485.00,616.00 " +
                            "  485.00,616.00 497.00,615.40 497.00,615.40 " +
                            "  497.00,615.40 513.00,601.00 513.00,601.00 " +
                            "  513.00,601.00 514.00,618.00 514.00,618.00 ZM 521.00,638.00" +
                            "                            C 521.00,638.00 521.00,614.00 521.00,614.00 " +
                            " 531.51,619.10 531.51,632.90 521.00,638.00 Z"
                    )
            );
            shapPath6.setScale(scale);
            shapPath6.setColor(strokeColor);
            shapPath6.setStrokeColor(fillColor);
            shapPath6.setType(4);

            paths.add(shapPath6);

            /**第六根线*/
            PathProgressAnimation line5path = new PathProgressAnimation(pathParser.parsePath(
                    "M 456,625 425,625 425,477 386,477"
            ));
            line5path.setScale(scale);
            line5path.setColor(strokeColor);
            paths.add(line5path);

            // The sixth line arrives from the right at x 386 = 339 + 47, and the seventh leaves on
            // the left at x 292 = 339 − 47.
            SvgAnimation shapPath7 = new CircleCheckAnimation(scale * 339, scale * 477, scale * 47,
                    pathParser.parsePath("M 347.00,453.00" +
                            "                            C 349.14,453.04 351.77,452.96 353.40,454.60 " +
                            " 355.19,456.39 354.98,459.65 355.00,462.00 " +
                            "  355.00,462.00 355.00,493.00 355.00,493.00 " +
                            "  354.99,495.54 355.32,499.48 353.40,501.40 " +
                            "  351.48,503.32 347.54,502.99 345.00,503.00 " +
                            "  345.00,503.00 330.00,503.00 330.00,503.00 " +
                            "  327.02,502.94 323.99,503.04 322.60,499.85 " +
                            "  321.72,497.84 322.00,490.57 322.00,488.00 " +
                            "  322.00,488.00 322.00,462.00 322.00,462.00 " +
                            "  322.03,458.10 321.59,456.94 324.31,454.02 " +
                            "  329.05,452.22 341.40,452.90 347.00,453.00 ZM 327.00,458.00" +
                            "                            C 327.00,458.00 327.00,498.00 327.00,498.00 " +
                            " 327.00,498.00 350.00,498.00 350.00,498.00 " +
                            "  350.00,498.00 350.00,458.00 350.00,458.00 " +
                            "  350.00,458.00 327.00,458.00 327.00,458.00 ZM 319.00,465.00" +
                            "                            C 319.00,465.00 319.00,491.00 319.00,491.00 " +
                            " 319.00,491.00 314.00,491.00 314.00,491.00 " +
                            "  314.00,491.00 314.00,465.00 314.00,465.00 " +
                            "  314.00,465.00 319.00,465.00 319.00,465.00 ZM 363.00,465.00" +
                            "                            C 363.00,465.00 363.00,491.00 363.00,491.00 " +
                            " 363.00,491.00 358.00,491.00 358.00,491.00 " +
                            "  358.00,491.00 358.00,465.00 358.00,465.00 " +
                            "  358.00,465.00 363.00,465.00 363.00,465.00 ZM 311.00,470.00" +
                            "                            C 311.00,470.00 311.00,486.00 311.00,486.00 " +
                            " 311.00,486.00 306.00,486.00 306.00,486.00 " +
                            "  306.00,486.00 306.00,470.00 306.00,470.00 " +
                            "  306.00,470.00 311.00,470.00 311.00,470.00 ZM 371.00,470.00" +
                            "                            C 371.00,470.00 371.00,486.00 371.00,486.00 " +
                            " 371.00,486.00 366.00,486.00 366.00,486.00 " +
                            "  366.00,486.00 366.00,470.00 366.00,470.00 " +
                            "  366.00,470.00 371.00,470.00 371.00,470.00 Z"
                    )
            );
            shapPath7.setScale(scale);
            shapPath7.setColor(strokeColor);
            shapPath7.setStrokeColor(fillColor);
            shapPath7.setType(5);

            paths.add(shapPath7);

            /**第七根线*/
            PathProgressAnimation line6path = new PathProgressAnimation(pathParser.parsePath(
                    "M 292,477 264,477 264,553 188,553"
            ));
            line6path.setScale(scale);
            line6path.setColor(strokeColor);
            paths.add(line6path);

            // The seventh line ends at x 188 = 137 + 51, and the eighth starts at y 604 = 553 +
            // 51.
            SvgAnimation shapPath8 = new CircleCheckAnimation(scale * 137, scale * 553, scale * 51,
                    pathParser.parsePath("M 152.00,534.52" +
                            "                            C 155.31,535.60 167.02,540.30 165.51,544.88 " +
                            " 163.94,549.66 157.38,544.56 155.00,543.37 " +
                            "  146.89,539.34 137.72,538.21 129.00,540.78 " +
                            "  117.98,544.04 116.48,551.21 110.00,543.00 " +
                            "  123.54,533.51 135.71,529.18 152.00,534.52 ZM 147.00,547.93" +
                            "                            C 149.97,548.73 158.97,552.11 155.21,556.58 " +
                            " 152.57,559.72 148.49,555.49 143.00,554.38 " +
                            "  135.40,552.83 130.45,555.61 124.00,559.00 " +
                            "  124.00,559.00 120.00,553.00 120.00,553.00 " +
                            "  128.37,547.61 137.12,545.25 147.00,547.93 ZM 148.00,564.00" +
                            "                            C 145.16,569.29 142.86,571.52 138.00,575.00 " +
                            " 138.00,575.00 129.00,564.00 129.00,564.00 " +
                            "  136.44,559.95 140.56,559.95 148.00,564.00 Z"
                    )
            );
            shapPath8.setScale(scale);
            shapPath8.setColor(strokeColor);
            shapPath8.setStrokeColor(fillColor);
            shapPath8.setType(6);

            paths.add(shapPath8);
            /**第八根线*/
            PathProgressAnimation line7path = new PathProgressAnimation(pathParser.parsePath(
                    "M 137,604 137,694"
            ));
            line7path.setScale(scale);
            line7path.setColor(strokeColor);
            paths.add(line7path);

            // The joins here are vertical: the eighth line ends at y 694 = 744 − 50 and the ninth
            // starts at y 794 = 744 + 50.
            SvgAnimation shapPath9 = new CircleCheckAnimation(scale * 131, scale * 744, scale * 50,
                    pathParser.parsePath("M 127.00,719.00" +
                            "                               C 130.22,719.00 139.48,718.67 142.00,719.60 " +
                            "   145.51,720.89 152.11,727.49 153.40,731.00 " +
                            "    154.12,732.94 154.00,735.91 154.00,738.00 " +
                            "    154.00,738.00 154.00,763.00 154.00,763.00 " +
                            "    153.98,765.35 154.19,768.61 152.40,770.40 " +
                            "    150.48,772.32 146.54,771.99 144.00,772.00 " +
                            "    144.00,772.00 121.00,772.00 121.00,772.00 " +
                            "    118.09,771.99 113.86,772.45 112.02,769.69 " +
                            "    110.88,767.98 111.01,765.00 111.00,763.00 " +
                            "    111.00,763.00 111.00,733.00 111.00,733.00 " +
                            "    111.00,728.37 110.00,723.57 113.31,720.02 " +
                            "    117.58,718.40 122.47,719.00 127.00,719.00 Z" +
                            "  M 148.40,738.60" +
                            "                               C 146.48,736.68 142.54,737.01 140.00,737.00 " +
                            "   140.00,737.00 121.00,737.00 121.00,737.00 " +
                            "    119.04,737.04 116.53,736.85 115.17,738.57 " +
                            "    113.46,740.75 114.00,749.93 114.00,753.00 " +
                            "    114.00,753.00 150.00,753.00 150.00,753.00 " +
                            "    150.00,749.61 150.76,740.95 148.40,738.60 Z" +
                            "  M 124.00,738.00" +
                            "                               C 124.00,738.00 124.00,745.00 124.00,745.00 " +
                            "   124.00,745.00 131.00,745.00 131.00,745.00 " +
                            "    131.00,745.00 132.00,738.00 132.00,738.00 " +
                            "    132.00,738.00 132.00,745.00 132.00,745.00 " +
                            "    132.00,745.00 139.00,745.00 139.00,745.00 " +
                            "    139.00,745.00 139.00,738.00 139.00,738.00 " +
                            "    139.00,738.00 141.00,738.00 141.00,738.00 " +
                            "    141.00,738.00 141.00,745.00 141.00,745.00 " +
                            "    141.00,745.00 148.00,746.00 148.00,746.00 " +
                            "    148.00,746.00 122.00,746.00 122.00,746.00 " +
                            "    122.00,746.00 122.00,738.00 122.00,738.00 " +
                            "    122.00,738.00 124.00,738.00 124.00,738.00 Z" +
                            "  M 114.00,755.00" +
                            "                               C 114.41,761.84 115.51,761.93 122.00,762.00 " +
                            "   122.00,762.00 122.00,755.00 122.00,755.00 " +
                            "    122.00,755.00 114.00,755.00 114.00,755.00 Z" +
                            "  M 124.00,755.00" +
                            "                               C 124.00,755.00 124.00,762.00 124.00,762.00 " +
                            "   124.00,762.00 130.00,762.00 130.00,762.00 " +
                            "    130.00,762.00 130.00,755.00 130.00,755.00 " +
                            "    130.00,755.00 124.00,755.00 124.00,755.00 Z" +
                            " " +
                            "  M 132.00,755.00" +
                            "                                C 132.00,755.00 132.00,762.00 132.00,762.00 " +
                            "    132.00,762.00 139.00,762.00 139.00,762.00 " +
                            "     139.00,762.00 139.00,755.00 139.00,755.00 " +
                            "     139.00,755.00 132.00,755.00 132.00,755.00 Z" +
                            " " +
                            "  M 141.00,755.00" +
                            "                                C 141.00,755.00 141.00,762.00 141.00,762.00 " +
                            "    147.32,761.92 149.44,761.90 150.00,755.00 " +
                            "     150.00,755.00 141.00,755.00 141.00,755.00 Z" +
                            "  M 504.67,631.33"
                    )
            );
            shapPath9.setScale(scale);
            shapPath9.setColor(strokeColor);
            shapPath9.setStrokeColor(fillColor);
            shapPath9.setType(7);

            paths.add(shapPath9);
            /**第九根线*/
            PathProgressAnimation line8path = new PathProgressAnimation(pathParser.parsePath(
                    "M 131,794 131,833 212,833 212,876 274,876"
            ));
            line8path.setScale(scale);
            line8path.setColor(strokeColor);
            paths.add(line8path);

            // The ninth line ends at x 274 = 331 − 57, on the left edge of this shape.
            SvgAnimation shapPath10 = new CircleCheckAnimation(scale * 331, scale * 876, scale * 57,
                    pathParser.parsePath("M 344.00,846.00" +
                            "                             C 347.61,846.01 352.61,845.70 355.26,848.65 " +
                            " 357.06,850.64 356.96,853.49 357.00,856.00 " +
                            "  357.00,856.00 357.00,888.00 357.00,888.00 " +
                            "  357.00,891.73 357.67,898.83 355.40,901.77 " +
                            "  352.63,905.36 348.04,904.99 344.00,905.00 " +
                            "  344.00,905.00 320.00,905.00 320.00,905.00 " +
                            "  316.20,904.98 312.19,905.13 309.60,901.77 " +
                            "  308.02,899.73 308.05,897.45 308.00,895.00 " +
                            "  308.00,895.00 308.00,870.00 308.00,870.00 " +
                            "  308.04,867.83 308.02,866.00 309.02,864.00 " +
                            "  310.96,860.12 322.17,849.57 326.00,847.02 " +
                            "  331.33,845.24 338.33,845.99 344.00,846.00 ZM 326.00,852.00" +
                            "                            C 326.00,852.00 326.00,864.00 326.00,864.00 " +
                            " 326.00,864.00 333.00,864.00 333.00,864.00 " +
                            "  333.00,864.00 333.00,852.00 333.00,852.00 " +
                            "  333.00,852.00 326.00,852.00 326.00,852.00 ZM 335.00,852.00" +
                            "                            C 335.00,862.00 334.13,863.72 342.00,864.00 " +
                            " 342.00,864.00 342.00,852.00 342.00,852.00 " +
                            "  342.00,852.00 335.00,852.00 335.00,852.00 ZM 345.00,852.00" +
                            "                            C 345.00,852.00 345.00,864.00 345.00,864.00 " +
                            " 345.00,864.00 351.00,864.00 351.00,864.00 " +
                            "  351.00,864.00 351.00,852.00 351.00,852.00 " +
                            "  351.00,852.00 345.00,852.00 345.00,852.00 Z"
                    )
            );
            shapPath10.setScale(scale);
            shapPath10.setColor(strokeColor);
            shapPath10.setStrokeColor(fillColor);
            shapPath10.setType(8);

            paths.add(shapPath10);

            // This is the last entry in the list, so it is the one onDraw draws a second time once
            // everything has finished.
            SvgAnimation shapPath11 = new PathTrailAnimation(pathParser.parsePath("M 386,887 651,887"));
            shapPath11.setScale(scale);
            shapPath11.setColor(strokeColor);
            // This add completes the list. The call after it then passes the view's current
            // listener to every entry, because entries built by this call have not received it
            // yet; when no listener was set, each entry is handed null.
            paths.add(shapPath11);
            /**设置一个播放结束的监听*/
            setCheckOutListener(this.checkOutListener);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY);

        super.onMeasure(w, h);
    }

    /**
     * Each frame paints the solid background, shifts the canvas to the centered design area and
     * draws the background picture. Once playback has started, it then draws the finished entries
     * plus the active one. The active entry's start is invoked and the loop stops there, so at
     * most one unfinished entry is drawn per frame and later entries wait.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This fill comes first on every frame, so whatever the previous frame drew is covered
        // before redrawing.
        canvas.drawColor(0xff5677FC);
        // The translation stays in effect for the rest of the frame. Both the picture and the
        // entries, whose coordinates are only scaled, therefore end up centered.
        canvas.translate(offsetX, offsetY);
        //draw background overall, should be 0,0 to Width, and Height
        if (svgDocument != null) {
            // save and restore limit the scale to the picture. The picture is drawn in design
            // units, while the entries were built with scale already applied; scaling the canvas
            // for them too would enlarge them twice.
            canvas.save();
            canvas.scale(scale, scale);
            svgDocument.getPicture().draw(canvas);
            canvas.restore();
        }

        if (state != 0) {
            for (int i = 0; i < paths.size(); i++) {
                SvgAnimation currentPath = paths.get(i);
                // Each entry is drawn before its finished state is checked, so an entry is visible
                // on the same frame it becomes the active one.
                currentPath.draw(canvas);
                if (!currentPath.isFinished()) {
                    // start is called on the active entry on every frame until it reports
                    // finished.
                    currentPath.start();
                    break;
                }
            }

            // postInvalidateOnAnimation schedules the next onDraw for the next display frame.
            // Frames are requested only while some entry is unfinished; after that the view
            // redraws only when something else invalidates it.
            if (!allPathsDone()) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                // The last entry is drawn again on top once everything has finished. An empty list
                // skips this draw.
                if (paths.size() > 0)
                    paths.get(paths.size() - 1).draw(canvas);
                // Skipped when no listener was set through setCheckOutListener. It is called on every draw
                // after completion, including redraws the system requests, because state stays
                // non-zero. An empty list counts as complete, so with no entries this is reached
                // on the first frame.
                if (checkOutListener != null)
                    checkOutListener.onReset();
            }
        }
    }

    /**
     * Returns true for an empty list. onDraw calls it after its drawing loop, so it sees any entry
     * that the loop's start call has just moved on.
     */
    private boolean allPathsDone() {
        for (int i = 0; i < paths.size(); i++) {
            SvgAnimation myPath = paths.get(i);
            if (!myPath.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends caller-built lines after the built-in entries, so they play last. Nothing here
     * scales them, and they receive the listener only if setCheckOutListener is called afterwards.
     * The next size change clears them together with everything else.
     */
    public void setMyLinePath(List<PathProgressAnimation> paths) {
        this.paths.addAll(paths);
    }

    /**
     * Restarts playback from the first entry. Every entry is reset, so calling this in the middle
     * of an animation starts it over. The frame request at the end starts the onDraw loop; after
     * that, onDraw requests its own frames.
     */
    public void startAnimation() {
        setState(1);
        for (int i = 0; i < paths.size(); i++) {
            SvgAnimation myPath = paths.get(i);
            myPath.reset();
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void setState(int state) {
        if (this.state != state)
            this.state = state;
    }

    /**
     * Stores the listener for onDraw and passes it to the entries already in the list. Entries
     * created by a later rebuild get it through the call at the end of buildPaths. Passing null
     * stores null and hands null to every entry.
     */
    public void setCheckOutListener(CheckListener checkOutListener) {
        this.checkOutListener = checkOutListener;
        for (int i = 0; i < paths.size(); i++) {
            SvgAnimation myPath = paths.get(i);
            myPath.setListener(checkOutListener);
        }
    }
}
