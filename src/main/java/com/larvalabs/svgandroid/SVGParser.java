/*
 * Turns SVG XML into a LayeredShape wrapped in an SvgPicture. The static loaders open a stream and
 * hand an XmlPullParser to Builder, which walks the tags once. Builder keeps a stack of Style
 * objects, so each element starts from a copy of its parent's fill, stroke, opacities and
 * transform. Shape tags become Paths through shapePath, with path data scanned by PathData, and
 * are then mapped into document units by the element transform followed by the viewBox mapping.
 * The picture's size comes from the root width and height, else the viewBox, else the drawn
 * bounds.
 */
package com.larvalabs.svgandroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Xml;

import app.shape.LayeredShape;
import app.shape.MatrixContent;
import app.shape.PathElement;

import com.ixlevia.photostudio.utils.FileIOTools;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads an SVG document into an SvgPicture. Every shape (path, rect, circle, ellipse, line,
 * polygon, polyline) becomes a PathElement layer in document units, one for its fill and one for
 * its stroke; a shape drawn under a transform is preceded by a MatrixContent layer holding it.
 * Fill, stroke, stroke-width and opacities are read from attributes and from style, and are
 * inherited through groups. Gradients, text, images and clipping are not drawn.
 */
public class SVGParser {

    /**
     * Loads from resId when it is positive, else from path or uri. Returns null when the SVG
     * cannot be opened or parsed.
     */
    public static SvgPicture loadSvg(Context context, String path, Uri uri, int resId) {
        // A resource id wins over path and uri; any IOException or runtime failure,
        // SVGParseException included, becomes a null result.
        try {
            if (resId > 0) {
                return getSVGFromResource(context.getResources(), resId);
            }
            InputStream in = FileIOTools.openStream(context, path, uri);
            // A null stream from FileIOTools.openStream is treated like a failed load.
            if (in == null) {
                return null;
            }
            try {
                return getSVGFromInputStream(in);
            } finally {
                // The stream is closed whether parsing succeeds or throws; an IOException from
                // close reaches the outer catch and also yields null.
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Throws Resources.NotFoundException for an unknown id.
     */
    public static SvgPicture getSVGFromResource(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            return getSVGFromInputStream(in);
        } finally {
            // A failure to close is ignored so it cannot replace the parse result or the parse
            // exception.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static SvgPicture getSVGFromInputStream(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser work out the encoding from the document itself.
            parser.setInput(in, null);
            return new Builder().parse(parser);
        } catch (SVGParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SVGParseException("SVG could not be parsed", e);
        }
    }

    /**
     * Inherited drawing state for one open element. The defaults are black fill, no stroke, stroke
     * width 1 and full opacity, and matrix holds the transform accumulated from the outer elements
     * down.
     */
    private static class Style {
        int fill = Color.BLACK;
        boolean hasFill = true;
        int stroke;
        boolean hasStroke;
        float strokeWidth = 1;
        float opacity = 1;
        float fillOpacity = 1;
        float strokeOpacity = 1;
        Matrix matrix = new Matrix();

        /**
         * A deep copy with its own Matrix, so a child's transform cannot change its parent's entry
         * on the stack.
         */
        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.hasFill = hasFill;
            s.stroke = stroke;
            s.hasStroke = hasStroke;
            s.strokeWidth = strokeWidth;
            s.opacity = opacity;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.matrix = new Matrix(matrix);
            return s;
        }
    }

    /**
     * Single-use state for one parse: the growing shape, the style stack, the viewBox mapping, the
     * union of drawn bounds and the set of colours used.
     */
    private static class Builder {
        private final LayeredShape shape = new LayeredShape();
        private final Deque<Style> styles = new ArrayDeque<>();
        private final Matrix viewBoxMatrix = new Matrix();
        private final RectF bounds = new RectF();
        /**
         * Colours are stored with alpha masked off, so one colour at different opacities counts
         * once.
         */
        private final Set<Integer> colors = new HashSet<>();
        private boolean hasShapes;
        /**
         * Cleared when a fill or stroke uses a url() reference.
         */
        private boolean colorable = true;
        /**
         * A negative size means the root gave no usable size.
         */
        private float width = -1;
        private float height = -1;

        SvgPicture parse(XmlPullParser parser) throws Exception {
            // skipDepth counts open tags inside a skipped container. While it is above zero
            // nothing is styled or drawn and no Style is pushed, so each END_TAG either lowers it
            // or pops the matching Style.
            int skipDepth = 0;
            boolean seenRoot = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // Definitions, clip paths, masks, symbols, gradients and patterns are not
                    // drawn where they appear; their whole subtree is skipped, nested tags
                    // included.
                    if (skipDepth > 0 || name.equals("defs") || name.equals("clipPath") || name.equals("mask")
                            || name.equals("symbol") || name.endsWith("Gradient") || name.equals("pattern")) {
                        skipDepth++;
                        continue;
                    }
                    Map<String, String> attrs = attributes(parser);
                    // The root element starts from defaults; every other element starts from a
                    // copy of its parent's style.
                    Style style = styles.isEmpty() ? new Style() : styles.peek().copy();
                    // Only the first svg element sets the document size and ignores its transform;
                    // a nested svg is handled like a group, with its transform applied.
                    if (name.equals("svg") && !seenRoot) {
                        seenRoot = true;
                        readDocumentSize(attrs);
                    } else {
                        String transform = attrs.get("transform");
                        if (transform != null) {
                            // preConcat puts the child transform on the point side of the
                            // inherited one, so points go through the child's transform first and
                            // then the parent's.
                            style.matrix.preConcat(parseTransform(transform));
                        }
                    }
                    applyStyle(style, attrs);
                    // Every element pushes a style, drawn or not, so the pop at its END_TAG stays
                    // paired with it.
                    styles.push(style);
                    Path path = shapePath(name, attrs);
                    if (path != null) {
                        addShape(path, style);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (skipDepth > 0) {
                        skipDepth--;
                    } else if (!styles.isEmpty()) {
                        styles.pop();
                    }
                }
            }
            // A document with no svg element is rejected, which loadSvg turns into null.
            if (!seenRoot) {
                throw new SVGParseException("No svg element");
            }
            // With no usable root size or viewBox, the size falls back to the right and bottom
            // edges of the drawn bounds measured from the origin, or to zero when nothing was
            // drawn. Shapes spanning 10..90 by 20..50 give a size of 90 by 50.
            if (width <= 0 || height <= 0) {
                width = hasShapes ? bounds.right : 0;
                height = hasShapes ? bounds.bottom : 0;
            }
            // Sizes are rounded up to whole units, so 90.2 becomes 91.
            shape.setSize((int) Math.ceil(width), (int) Math.ceil(height));
            shape.originX = 1;
            shape.originY = 1;
            shape.bounds = hasShapes ? new RectF(bounds) : null;
            // The last flag is true only when no url() paint was seen and at most one colour was
            // used.
            return new SvgPicture(shape, shape.bounds, colorable, colorable && colors.size() <= 1);
        }

        private void readDocumentSize(Map<String, String> attrs) {
            // A percentage size says nothing about the document's own size, so it is ignored.
            String w = attrs.get("width"), h = attrs.get("height");
            // length drops units, so 100px and 100mm both read as 100.
            width = w != null && !w.trim().endsWith("%") ? length(w) : -1;
            height = h != null && !h.trim().endsWith("%") ? length(h) : -1;
            String viewBox = attrs.get("viewBox");
            if (viewBox != null) {
                float[] v = numbers(viewBox);
                // A viewBox needs exactly four numbers with positive width and height; otherwise
                // it is ignored and viewBoxMatrix stays identity.
                if (v.length == 4 && v[2] > 0 && v[3] > 0) {
                    // A missing width or height is taken from the viewBox, which gives a scale of
                    // 1 on that axis.
                    if (width <= 0) width = v[2];
                    if (height <= 0) height = v[3];
                    float sx = width / v[2], sy = height / v[3];
                    String aspect = attrs.get("preserveAspectRatio");
                    // The mapping moves the viewBox origin to 0,0 and then scales. With
                    // preserveAspectRatio none each axis scales separately; any other value uses
                    // the smaller factor on both axes and centres the result. For width 200,
                    // height 100 and viewBox 0 0 50 50, sx is 4 and sy is 2, so s is 2 and the
                    // content shifts right by (200 - 100) / 2 = 50.
                    viewBoxMatrix.setTranslate(-v[0], -v[1]);
                    if (aspect != null && aspect.trim().equals("none")) {
                        viewBoxMatrix.postScale(sx, sy);
                    } else {
                        float s = Math.min(sx, sy);
                        viewBoxMatrix.postScale(s, s);
                        viewBoxMatrix.postTranslate((width - v[2] * s) / 2, (height - v[3] * s) / 2);
                    }
                }
            }
        }

        private void addShape(Path path, Style style) {
            // The element transform is applied first and the viewBox mapping after it; the path
            // itself is changed in place into document units.
            Matrix full = new Matrix(style.matrix);
            full.postConcat(viewBoxMatrix);
            path.transform(full);
            // mapRadius gives the mean scale of the combined matrix, which scales the stroke width
            // with the geometry: a scale of 2 turns a width of 1.5 into 3.
            float strokeScale = full.mapRadius(1);

            Paint fillPaint = null;
            Paint strokePaint = null;
            if (style.hasFill) {
                fillPaint = paint(Paint.Style.FILL, style.fill, style.opacity * style.fillOpacity);
            }
            // A stroke with zero or negative width is not drawn.
            if (style.hasStroke && style.strokeWidth > 0) {
                strokePaint = paint(Paint.Style.STROKE, style.stroke, style.opacity * style.strokeOpacity);
                strokePaint.setStrokeWidth(style.strokeWidth * strokeScale);
            }
            // An element with neither fill nor stroke adds no layers and does not widen the
            // bounds.
            if (fillPaint == null && strokePaint == null) {
                return;
            }

            // The transform layer holds the element's own matrix, without the viewBox mapping, and
            // is added before the element's paths with whichever paint the shape uses first.
            if (!style.matrix.isIdentity()) {
                shape.addElement(new MatrixContent(new Matrix(style.matrix)), fillPaint != null ? fillPaint : strokePaint);
            }
            if (fillPaint != null) {
                // Fill and stroke get separate PathElement layers over the same Path object, fill
                // first and stroke second.
                shape.addElement(new PathElement(path), fillPaint);
                colors.add(style.fill & 0xFFFFFF);
            }
            if (strokePaint != null) {
                shape.addElement(new PathElement(path), strokePaint);
                colors.add(style.stroke & 0xFFFFFF);
            }

            RectF r = new RectF();
            // The bounds come from the transformed path and leave out the stroke width.
            path.computeBounds(r, true);
            // The first drawn shape sets the bounds and later ones are unioned in, so the empty
            // starting RectF at 0,0 never stretches them to the origin.
            if (hasShapes) {
                bounds.union(r);
            } else {
                bounds.set(r);
                hasShapes = true;
            }
        }

        private Paint paint(Paint.Style paintStyle, int color, float opacity) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(paintStyle);
            p.setColor(color);
            // Opacity is clamped to 0..1 and multiplies the colour's own alpha; an opaque colour
            // at opacity 0.5 gets alpha round(255 * 0.5) = 128.
            p.setAlpha(Math.round(Color.alpha(color) * Math.max(0, Math.min(1, opacity))));
            if (paintStyle == Paint.Style.STROKE) {
                // Strokes always get round joins and caps; stroke-linejoin and stroke-linecap are
                // not read.
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
            }
            return p;
        }

        private void applyStyle(Style s, Map<String, String> attrs) {
            // Declarations in the style attribute override presentation attributes of the same
            // name, because they are put into the map after them.
            Map<String, String> props = new HashMap<>(attrs);
            String inline = attrs.get("style");
            if (inline != null) {
                for (String decl : inline.split(";")) {
                    int colon = decl.indexOf(':');
                    // A declaration with no colon, or with nothing before the colon, is skipped.
                    if (colon > 0) {
                        props.put(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
                    }
                }
            }
            String v;
            if ((v = props.get("fill")) != null) {
                // none and transparent switch the paint off for this element and its children; any
                // other value switches it on and sets its colour.
                s.hasFill = !v.equals("none") && !v.equals("transparent");
                if (s.hasFill) s.fill = color(v);
            }
            if ((v = props.get("stroke")) != null) {
                s.hasStroke = !v.equals("none") && !v.equals("transparent");
                if (s.hasStroke) s.stroke = color(v);
            }
            if ((v = props.get("stroke-width")) != null) s.strokeWidth = length(v);
            // opacity multiplies into the inherited value, so a 0.5 group holding a 0.5 element
            // gives 0.25; fill-opacity and stroke-opacity replace the inherited value instead.
            if ((v = props.get("opacity")) != null) s.opacity *= length(v);
            if ((v = props.get("fill-opacity")) != null) s.fillOpacity = length(v);
            if ((v = props.get("stroke-opacity")) != null) s.strokeOpacity = length(v);
        }

        private int color(String v) {
            v = v.trim();
            if (v.startsWith("url(")) {
                // Gradient and pattern fills are not drawn; the shape keeps a plain colour.
                colorable = false;
                return Color.BLACK;
            }
            // A three-digit hex colour is expanded by doubling each digit, so #f80 becomes
            // #ff8800.
            if (v.startsWith("#") && v.length() == 4) {
                char r = v.charAt(1), g = v.charAt(2), b = v.charAt(3);
                return Color.parseColor("#" + r + r + g + g + b + b);
            }
            if (v.startsWith("rgb(")) {
                // The first three comma-separated components inside rgb(...) are read; a
                // percentage is scaled by 2.55, so 100% becomes 255.
                String[] parts = v.substring(4, v.length() - 1).split(",");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String p = parts[i].trim();
                    c[i] = p.endsWith("%")
                            ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
                            : Integer.parseInt(p);
                }
                return Color.rgb(c[0], c[1], c[2]);
            }
            // Any other value, such as #rrggbb or a colour name, goes to Color.parseColor; a value
            // it rejects becomes black.
            try {
                return Color.parseColor(v);
            } catch (IllegalArgumentException e) {
                return Color.BLACK;
            }
        }
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attrs;
    }

    /**
     * A missing attribute reads as 0.
     */
    private static float attr(Map<String, String> attrs, String name) {
        String v = attrs.get(name);
        return v == null ? 0 : length(v);
    }

    /**
     * A number with an optional unit or percent sign, which is dropped.
     */
    private static float length(String v) {
        v = v.trim();
        int end = v.length();
        // Trailing characters that are neither digits nor a dot are dropped, so 12.5px gives 12.5
        // and 50% gives 50; a value with no digits at all leaves an empty string, and
        // Float.parseFloat throws NumberFormatException.
        while (end > 0 && !Character.isDigit(v.charAt(end - 1)) && v.charAt(end - 1) != '.') {
            end--;
        }
        return Float.parseFloat(v.substring(0, end));
    }

    private static Path shapePath(String name, Map<String, String> a) {
        Path path = new Path();
        switch (name) {
            case "path": {
                String d = a.get("d");
                // A path element without d draws nothing.
                if (d == null) return null;
                PathData.parse(d, path);
                return path;
            }
            case "rect": {
                float x = attr(a, "x"), y = attr(a, "y"), w = attr(a, "width"), h = attr(a, "height");
                float rx = attr(a, "rx"), ry = attr(a, "ry");
                // When only one corner radius is given, it is used for both axes.
                if (rx == 0) rx = ry;
                if (ry == 0) ry = rx;
                if (rx > 0) {
                    path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                } else {
                    path.addRect(x, y, x + w, y + h, Path.Direction.CW);
                }
                return path;
            }
            case "circle":
                path.addCircle(attr(a, "cx"), attr(a, "cy"), attr(a, "r"), Path.Direction.CW);
                return path;
            case "ellipse": {
                float cx = attr(a, "cx"), cy = attr(a, "cy"), rx = attr(a, "rx"), ry = attr(a, "ry");
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(attr(a, "x1"), attr(a, "y1"));
                path.lineTo(attr(a, "x2"), attr(a, "y2"));
                return path;
            case "polygon":
            case "polyline": {
                String points = a.get("points");
                if (points == null) return null;
                float[] p = numbers(points);
                // Coordinates are read in pairs, and an odd trailing number is ignored; the first
                // pair starts the figure.
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (i == 0) path.moveTo(p[i], p[i + 1]);
                    else path.lineTo(p[i], p[i + 1]);
                }
                // Only polygon closes back to its first point.
                if (name.equals("polygon")) path.close();
                return path;
            }
            default:
                return null;
        }
    }

    /**
     * Collects the numbers PathData can scan from the start; scanning stops at the first character
     * that cannot begin a number, and any text after it is dropped.
     */
    private static float[] numbers(String s) {
        PathData scanner = new PathData(s);
        List<Float> list = new ArrayList<>();
        while (scanner.hasNumber()) {
            list.add(scanner.number());
        }
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /**
     * Each name(args) group becomes one matrix, and the groups are composed left to right with
     * preConcat, so the rightmost one acts on points first. For translate(10) scale(2), the point
     * 1,1 maps to 12,2.
     */
    private static Matrix parseTransform(String s) {
        Matrix result = new Matrix();
        int pos = 0;
        while (true) {
            int open = s.indexOf('(', pos);
            if (open < 0) break;
            int close = s.indexOf(')', open);
            if (close < 0) break;
            // The name is the text between the previous closing bracket and this opening one, with
            // commas removed; an unknown name adds an identity matrix.
            String op = s.substring(pos, open).replace(",", " ").trim();
            float[] v = numbers(s.substring(open + 1, close));
            Matrix m = new Matrix();
            switch (op) {
                case "matrix":
                    // SVG gives the matrix as a b c d e f in column order, while setValues takes
                    // rows, hence the reordering into a c e / b d f / 0 0 1.
                    if (v.length == 6) m.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
                    break;
                case "translate":
                    // A missing y translation is 0.
                    if (v.length > 0) m.setTranslate(v[0], v.length > 1 ? v[1] : 0);
                    break;
                case "scale":
                    // A missing y scale equals the x scale.
                    if (v.length > 0) m.setScale(v[0], v.length > 1 ? v[1] : v[0]);
                    break;
                case "rotate":
                    // With three numbers the rotation turns about the given centre; otherwise it
                    // turns about the origin.
                    if (v.length >= 3) m.setRotate(v[0], v[1], v[2]);
                    else if (v.length > 0) m.setRotate(v[0]);
                    break;
                case "skewX":
                    // Skew angles are in degrees and stored as their tangent, so skewX(45) gives a
                    // shear factor of 1.
                    if (v.length > 0) m.setSkew((float) Math.tan(Math.toRadians(v[0])), 0);
                    break;
                case "skewY":
                    if (v.length > 0) m.setSkew(0, (float) Math.tan(Math.toRadians(v[0])));
                    break;
                default:
                    break;
            }
            result.preConcat(m);
            pos = close + 1;
        }
        return result;
    }

    /**
     * Scans numbers and path commands out of SVG attribute text.
     */
    private static class PathData {
        private final String s;
        /**
         * Read position, shared by number, flag and the command loop in parse.
         */
        private int i;

        PathData(String s) {
            this.s = s;
        }

        private void skipSeparators() {
            while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
        }

        boolean hasNumber() {
            skipSeparators();
            if (i >= s.length()) return false;
            char c = s.charAt(i);
            // Only a digit, a sign or a dot can start a number; a letter means a command or the
            // end of the numbers.
            return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
        }

        float number() {
            skipSeparators();
            int start = i;
            // Accepts an optional sign, digits with at most one dot, and an exponent; a second dot
            // ends the number, so 0.5.5 reads as 0.5 followed by .5.
            if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
            boolean dot = false;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    i++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    i++;
                } else if ((c == 'e' || c == 'E') && i + 1 < s.length()) {
                    i++;
                    if (s.charAt(i) == '-' || s.charAt(i) == '+') i++;
                } else {
                    break;
                }
            }
            // If nothing was scanned, for example when a letter stands where a number is required,
            // an SVGParseException is thrown.
            if (start == i) throw new SVGParseException("Number expected at " + start + " in " + s);
            return Float.parseFloat(s.substring(start, i));
        }

        /**
         * Arc flags are single digits that may stand without separators.
         */
        boolean flag() {
            skipSeparators();
            if (i >= s.length()) throw new SVGParseException("Flag expected in " + s);
            // Exactly one character is consumed, so 11 read here gives two flags, both true; any
            // character other than 0 counts as true.
            return s.charAt(i++) != '0';
        }

        static void parse(String d, Path path) {
            PathData p = new PathData(d);
            char cmd = 0;
            // These track the current point, the start of the open subpath for Z, and the last
            // control point for S and T smoothing.
            float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
            char prev = 0;
            while (true) {
                p.skipSeparators();
                if (p.i >= d.length()) break;
                char c = d.charAt(p.i);
                // Any letter except e or E starts a new command. Numbers with no letter before
                // them repeat the previous command, and after M or m they repeat as L or l;
                // numbers after Z, or before any command, are rejected.
                if (Character.isLetter(c) && c != 'e' && c != 'E') {
                    cmd = c;
                    p.i++;
                } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
                    throw new SVGParseException("Command expected at " + p.i + " in " + d);
                } else if (cmd == 'M') {
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                }
                boolean rel = Character.isLowerCase(cmd);
                // Relative commands add the current point to each coordinate they read; for
                // absolute ones the offset is zero.
                float ox = rel ? x : 0, oy = rel ? y : 0;
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + p.number();
                        y = oy + p.number();
                        path.moveTo(x, y);
                        // Each moveto records the subpath start that Z returns to.
                        startX = x;
                        startY = y;
                        break;
                    case 'L':
                        x = ox + p.number();
                        y = oy + p.number();
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + p.number();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + p.number();
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + p.number(), y1 = oy + p.number();
                        ctrlX = ox + p.number();
                        ctrlY = oy + p.number();
                        x = ox + p.number();
                        y = oy + p.number();
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'S': {
                        // The first control point mirrors the previous curve's second control
                        // point through the current point, but only when the previous command was
                        // C or S; otherwise it sits on the current point. With current point 10,10
                        // and last control point 6,8, it becomes 14,12.
                        boolean after = "CcSs".indexOf(prev) >= 0;
                        float x1 = after ? 2 * x - ctrlX : x, y1 = after ? 2 * y - ctrlY : y;
                        ctrlX = ox + p.number();
                        ctrlY = oy + p.number();
                        x = ox + p.number();
                        y = oy + p.number();
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'Q':
                        ctrlX = ox + p.number();
                        ctrlY = oy + p.number();
                        x = ox + p.number();
                        y = oy + p.number();
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    case 'T': {
                        // The same mirroring for quadratics, applied only after Q or T.
                        boolean after = "QqTt".indexOf(prev) >= 0;
                        ctrlX = after ? 2 * x - ctrlX : x;
                        ctrlY = after ? 2 * y - ctrlY : y;
                        x = ox + p.number();
                        y = oy + p.number();
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'A': {
                        // Radii and rotation are never offset; only the endpoint is relative.
                        float rx = p.number(), ry = p.number(), rotation = p.number();
                        boolean large = p.flag(), sweep = p.flag();
                        float ex = ox + p.number(), ey = oy + p.number();
                        arc(path, x, y, ex, ey, rx, ry, rotation, large, sweep);
                        x = ex;
                        y = ey;
                        break;
                    }
                    case 'Z':
                        path.close();
                        // Z moves the current point back to the subpath start, so a following
                        // relative command is measured from there.
                        x = startX;
                        y = startY;
                        break;
                    default:
                        throw new SVGParseException("Unknown path command " + cmd);
                }
                // prev holds the command as last set, including an M or m turned into L or l, for
                // the smoothing checks above.
                prev = cmd;
            }
        }

        /**
         * Endpoint arc to cubic curves, one per quarter turn or less.
         */
        private static void arc(Path path, float x1, float y1, float x2, float y2, float rx, float ry,
                                float rotation, boolean large, boolean sweep) {
            // A zero radius gives a straight line to the endpoint, and an arc that ends where it
            // starts adds only a line to that same point.
            if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
                path.lineTo(x2, y2);
                return;
            }
            rx = Math.abs(rx);
            ry = Math.abs(ry);
            double phi = Math.toRadians(rotation);
            double cos = Math.cos(phi), sin = Math.sin(phi);
            // The next steps turn the endpoint form into centre form: the half-distance between
            // the endpoints is rotated into the ellipse's frame as px, py.
            double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
            double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
            // A lambda above 1 means the radii are too small to reach the endpoint, so both are
            // scaled up by its square root until they just fit. Radii 1 and 1 between points 4
            // apart give lambda 4, so both radii become 2.
            double lambda = (px * px) / (rx * rx) + (py * py) / (ry * ry);
            if (lambda > 1) {
                rx *= Math.sqrt(lambda);
                ry *= Math.sqrt(lambda);
            }
            double num = rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px;
            double den = rx * rx * py * py + ry * ry * px * px;
            // A negative value is clamped to 0 before the square root. The sign picks which of the
            // two possible centres is used: minus when the large-arc and sweep flags are equal.
            double coef = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
            double cxp = coef * rx * py / ry, cyp = -coef * ry * px / rx;
            double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
            double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
            // theta is the start angle and delta the sweep on the unit circle; delta is shifted by
            // a full turn so that it is positive for sweep true and negative for sweep false.
            double theta = Math.atan2((py - cyp) / ry, (px - cxp) / rx);
            double delta = Math.atan2((-py - cyp) / ry, (-px - cxp) / rx) - theta;
            if (sweep && delta < 0) delta += 2 * Math.PI;
            if (!sweep && delta > 0) delta -= 2 * Math.PI;
            // The arc is cut into pieces of at most a quarter turn, so a half circle gives two. k,
            // 4/3 tan(step/4), is the control-point distance for a cubic that approximates one
            // piece; a quarter turn gives about 0.552.
            int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
            double step = delta / segments;
            double k = 4.0 / 3.0 * Math.tan(step / 4);
            for (int n = 0; n < segments; n++) {
                double a1 = theta + n * step, a2 = a1 + step;
                double e1x = Math.cos(a1), e1y = Math.sin(a1), e2x = Math.cos(a2), e2y = Math.sin(a2);
                // The two control points lie on the tangents at the piece's ends on the unit
                // circle, followed by the piece's end point.
                double[] pts = {
                        e1x - k * e1y, e1y + k * e1x,
                        e2x + k * e2y, e2y - k * e2x,
                        e2x, e2y};
                float[] out = new float[6];
                for (int j = 0; j < 6; j += 2) {
                    // Each point is scaled by the radii, rotated by the arc's rotation and moved
                    // to the centre.
                    double ux = pts[j] * rx, uy = pts[j + 1] * ry;
                    out[j] = (float) (cos * ux - sin * uy + cx);
                    out[j + 1] = (float) (sin * ux + cos * uy + cy);
                }
                path.cubicTo(out[0], out[1], out[2], out[3], out[4], out[5]);
            }
        }
    }
}
