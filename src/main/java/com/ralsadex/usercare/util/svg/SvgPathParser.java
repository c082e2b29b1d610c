/*
 * Walks SVG path data one character at a time and emits Path calls through the transform hooks. It
 * keeps the current point and the start of the current subpath in absolute coordinates. The string
 * and the read position are held in fields that number and skipSeparators share, so one instance
 * must not parse two strings at once. A number with no command letter before it repeats the last
 * command.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Parses SVG path data (M, L, H, V, C, Q, Z, absolute and relative, with repeated coordinates)
 * into a Path. Subclasses map each point through {@link #transformX} and {@link #transformY}.
 */
public abstract class SvgPathParser {

    private String d;
    private int pos;

    protected float transformX(float x) {
        return x;
    }

    protected float transformY(float y) {
        return y;
    }

    public Path parsePath(String d) throws ParseException {
        this.d = d;
        this.pos = 0;
        Path path = new Path();
        // Zero means no command yet, so data that begins with a number is rejected.
        char command = 0;
        float x = 0, y = 0, startX = 0, startY = 0;
        while (true) {
            skipSeparators();
            if (pos >= d.length()) {
                break;
            }
            char c = d.charAt(pos);
            if (Character.isLetter(c)) {
                command = c;
                pos++;
            } else if (command == 0) {
                throw new ParseException("path data must start with a command", pos);
            }
            // Lower-case letters add each coordinate to the current point. For C and Q the control
            // points are offset from the point before the segment, because x and y change only
            // after the control points are read.
            boolean rel = Character.isLowerCase(command);
            switch (Character.toUpperCase(command)) {
                case 'M':
                    // Example: 'm 10 10 20 0 z' moves to 10,10, draws a line to 30,10 and closes,
                    // which returns the current point to 10,10.
                    x = (rel ? x : 0) + number();
                    y = (rel ? y : 0) + number();
                    path.moveTo(transformX(x), transformY(y));
                    startX = x;
                    startY = y;
                    // further pairs after a move are lines
                    command = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = (rel ? x : 0) + number();
                    y = (rel ? y : 0) + number();
                    path.lineTo(transformX(x), transformY(y));
                    break;
                case 'H':
                    x = (rel ? x : 0) + number();
                    path.lineTo(transformX(x), transformY(y));
                    break;
                case 'V':
                    y = (rel ? y : 0) + number();
                    path.lineTo(transformX(x), transformY(y));
                    break;
                case 'C': {
                    float x1 = (rel ? x : 0) + number(), y1 = (rel ? y : 0) + number();
                    float x2 = (rel ? x : 0) + number(), y2 = (rel ? y : 0) + number();
                    x = (rel ? x : 0) + number();
                    y = (rel ? y : 0) + number();
                    path.cubicTo(transformX(x1), transformY(y1), transformX(x2), transformY(y2),
                            transformX(x), transformY(y));
                    break;
                }
                case 'Q': {
                    float x1 = (rel ? x : 0) + number(), y1 = (rel ? y : 0) + number();
                    x = (rel ? x : 0) + number();
                    y = (rel ? y : 0) + number();
                    path.quadTo(transformX(x1), transformY(y1), transformX(x), transformY(y));
                    break;
                }
                case 'Z':
                    path.close();
                    // Closing returns the current point to the subpath start, and relative
                    // commands after Z build on that point.
                    x = startX;
                    y = startY;
                    break;
                default:
                    throw new ParseException("unknown path command " + command, pos);
            }
        }
        return path;
    }

    private void skipSeparators() {
        while (pos < d.length() && (Character.isWhitespace(d.charAt(pos)) || d.charAt(pos) == ',')) {
            pos++;
        }
    }

    /**
     * Reads an optional sign, digits with at most one dot, and an exponent with its own sign. A
     * sign or a second dot ends the number, so '10-5' gives 10 and -5, and '.5.5' gives 0.5 and
     * 0.5.
     */
    private float number() throws ParseException {
        skipSeparators();
        int start = pos;
        if (pos < d.length() && (d.charAt(pos) == '-' || d.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        while (pos < d.length()) {
            char c = d.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else if ((c == 'e' || c == 'E') && pos > start) {
                pos++;
                if (pos < d.length() && (d.charAt(pos) == '-' || d.charAt(pos) == '+')) {
                    pos++;
                }
            } else {
                break;
            }
        }
        // Nothing readable at the position, such as a letter where a coordinate is due, is a parse
        // error.
        if (start == pos) {
            throw new ParseException("number expected", pos);
        }
        return Float.parseFloat(d.substring(start, pos));
    }
}
