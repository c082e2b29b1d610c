/*
 * Reads an SVG document with a pull parser and replays its shapes onto a Canvas that records into
 * a Picture. The svg element must come first: it sets the recording size and shifts the canvas so
 * the viewBox origin lands at 0,0. Each later shape element is turned into a Path and handed to
 * draw, while unknown elements are passed over. Failures in the XML or the path data come out as
 * SVGParseException.
 */
package com.ralsadex.usercare.util.svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Draws a simple SVG document (path, line, polyline, rect and circle shapes with stroke and fill
 * colours) into a Picture the size of its viewBox.
 */
public class SvgLoader {

    public static PictureBounds loadFromAsset(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            return load(in);
        }
    }

    static PictureBounds load(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Picture picture = new Picture();
            Canvas canvas = null;
            RectF bounds = null;
            // The path parser is abstract, so an empty anonymous subclass keeps its identity point
            // mapping.
            SvgPathParser pathParser = new SvgPathParser() {
            };
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("svg".equals(tag)) {
                    bounds = viewBox(parser);
                    // Sizes round up, so a viewBox 10.5 wide records 11 pixels.
                    canvas = picture.beginRecording((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()));
                    // Example: with viewBox 5 5 20 20, a point at 5,5 is drawn at the picture's
                    // 0,0.
                    canvas.translate(-bounds.left, -bounds.top);
                    continue;
                }
                // A shape before the svg element has no canvas to draw on.
                if (canvas == null) {
                    throw new SVGParseException(new ParseException("shape outside <svg>", 0));
                }
                Path shape = new Path();
                if ("path".equals(tag)) {
                    shape = pathParser.parsePath(attr(parser, "d", ""));
                } else if ("line".equals(tag)) {
                    shape.moveTo(num(parser, "x1"), num(parser, "y1"));
                    shape.lineTo(num(parser, "x2"), num(parser, "y2"));
                } else if ("polyline".equals(tag) || "polygon".equals(tag)) {
                    // The points become path data after M, and the parser treats pairs after a
                    // move as lines, so '0,0 10,0 10,10' gives a move and two lines; a polygon
                    // also gets Z, closing back to the first point.
                    shape = pathParser.parsePath("M " + attr(parser, "points", "") + ("polygon".equals(tag) ? " Z" : ""));
                } else if ("rect".equals(tag)) {
                    shape.addRect(num(parser, "x"), num(parser, "y"), num(parser, "x") + num(parser, "width"),
                            num(parser, "y") + num(parser, "height"), Path.Direction.CW);
                } else if ("circle".equals(tag)) {
                    shape.addCircle(num(parser, "cx"), num(parser, "cy"), num(parser, "r"), Path.Direction.CW);
                } else {
                    continue;
                }
                draw(canvas, parser, shape);
            }
            if (canvas == null) {
                throw new SVGParseException(new ParseException("no <svg> element", 0));
            }
            picture.endRecording();
            return new PictureBounds(picture, bounds);
        } catch (ParseException | org.xmlpull.v1.XmlPullParserException e) {
            throw new SVGParseException(e);
        }
    }

    /**
     * Fill defaults to black and stroke to none, so a bare shape is only filled. The stroke is
     * drawn second, so it lies over the fill, and it reuses the same anti-aliased Paint.
     */
    private static void draw(Canvas canvas, XmlPullParser parser, Path shape) {
        String fill = attr(parser, "fill", "black");
        String stroke = attr(parser, "stroke", "none");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!"none".equals(fill)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(fill));
            canvas.drawPath(shape, paint);
        }
        if (!"none".equals(stroke)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(stroke));
            paint.setStrokeWidth(Float.parseFloat(attr(parser, "stroke-width", "1")));
            canvas.drawPath(shape, paint);
        }
    }

    /**
     * Reads viewBox as four numbers split on spaces or commas (min-x, min-y, width, height).
     * Without a viewBox it falls back to 0,0 with the width and height attributes.
     */
    private static RectF viewBox(XmlPullParser parser) {
        String box = parser.getAttributeValue(null, "viewBox");
        if (box != null) {
            String[] v = box.trim().split("[\\s,]+");
            float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
            return new RectF(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
        }
        return new RectF(0, 0, num(parser, "width"), num(parser, "height"));
    }

    private static String attr(XmlPullParser parser, String name, String def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : value;
    }

    private static float num(XmlPullParser parser, String name) {
        // A missing attribute counts as 0, and a 'px' suffix is dropped, so '24px' reads 24.
        return Float.parseFloat(attr(parser, name, "0").replace("px", ""));
    }
}
