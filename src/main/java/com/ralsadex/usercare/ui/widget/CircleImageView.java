/*
 * Draws its image as a circle by painting a disc filled with a BitmapShader, with an optional ring
 * stroke around it. Each image setter converts its source to a Bitmap and calls setupShader.
 * setupShader rebuilds the shader, the border paint and both radii from the current view size.
 * onSizeChanged and setBorderWidth call it again because those values depend on size and border
 * width. A setup requested before setupView has run only sets setupPending, and setupView replays
 * it. The scale type is fixed to center crop, which updateShaderMatrix computes by hand.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralsadex.usercare.resource.StyleableRes;

/**
 * A subclass of {@link ImageView} which displays a bitmap within a circle with a configurable border.
 */
public class CircleImageView extends ImageView {

    /** Scale type for the source bitmap, {@code CENTER_CROP} is a good default.  */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    /** Bitmap config used to generate the per-bitmap shaders to get best quality image. */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /** Paint used to draw image in a circle. */
    private final Paint imagePaint = new Paint();

    /** Paint used to draw circle for the border. */
    private final Paint borderPaint = new Paint();

    /** Color of the circular border. */
    private int borderColor = 0xFF000000;
    /** Width of the border, in pixels. Defaults to 0 */
    private int borderWidth = 0;

    /** Whether circle view has been properly initialized or not. */
    private boolean initialized;
    /** Flag indicating it the setup attempt was made before the circle view was initialized. */
    private boolean setupPending;

    /**
     * Last image passed to setImageBitmap or produced by drawableToBitmap. When it is null,
     * setupShader leaves the previous shader in place.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Radius of the border stroke's center line: half the smaller view side minus half the border
     * width.
     */
    private float borderRadius;
    /** Circle radius. */
    protected float radius;

    /**
     * Image area: the view rect inset by borderWidth on every side.
     */
    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
        setupView();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute index 0 is the border width in pixels and index 1 is its color, defaulting to
        // 0 and opaque black.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableRes.CircleImageView, defStyle, 0);

        borderWidth = typedArray.getDimensionPixelSize(0, 0);
        borderColor = typedArray.getColor(1,
                0xFF000000);

        typedArray.recycle();

        setupView();
    }

    /**
     * 初始化
     */
    private void setupView() {
        // Calls the super setter directly, because the override below only checks the type and
        // never forwards it.
        super.setScaleType(SCALE_TYPE);
        initialized = true;

        // Replays a setup requested before initialization, for example by an image setter that
        // runs from the ImageView constructor before this class's field initializers.
        if (setupPending) {
            setupShader();
            setupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other type throws. CENTER_CROP itself is accepted but changes nothing, because
        // setupView already set it.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
		System.out.println("onDraw()");
        // Without a drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }
        // 画内圈圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - 1.0f, imagePaint);
        // With borderWidth 4 in a 100 px view, the image disc has radius 45 and the ring is drawn
        // at radius 47 with a 4 px stroke.
        if (borderWidth != 0) { // 画外圈边
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius - 1.0f, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radii and rects depend on getWidth and getHeight, so they are rebuilt once the size
        // is known.
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    /**
     * 获取边的颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边的颜色
     */
    public void setBorderColor(int borderColor) {
        // Only the paint color changes, so a redraw is enough and the shader is not rebuilt.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * 获取边的宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边的宽度
     */
    public void setBorderWidth(int borderWidth) {
        // The width changes both radii and the image rect, so the whole setup runs again.
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        setupShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    /**
     * 把 drawable 转换成 bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. A ColorDrawable, or one without an intrinsic
        // size, is rendered to 1x1, anything else at its intrinsic size. Running out of memory
        // returns null.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 安装 BitmapShader
     */
    private void setupShader() {
        if (!initialized) { // 还没初始化
            setupPending = true;
            return;
        }
        if (bitmap == null) { // bitmap 没有加载到
            return;
        }

        // CLAMP repeats edge pixels beyond the bitmap, but the matrix below scales the bitmap to
        // cover the image area.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0f, 0f, getWidth(), getHeight());


        // For example, a 100x100 view with borderWidth 4 gives borderRadius 48, an image rect from
        // 4 to 96 and a radius of 46.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        drawableRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

        radius = Math.min(drawableRect.height() / 2.0f, drawableRect.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * 根据 bitmap 与绘制区域计算 shader 的缩放和平移
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios without dividing. A bitmap wider than the area scales to the
        // area's height and is centered horizontally; otherwise it scales to the width and is
        // centered vertically, so the area is always covered.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // For example, a 200x100 bitmap in a 92x92 area gives scale 0.92 and dx = (92 - 184) / 2 =
        // -46. The cast turns -45.5 into -45, and adding the 4 px border gives -41, while dy 0
        // becomes 4.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
