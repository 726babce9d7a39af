package com.larvalabs.svgandroid;

/**
 * Thrown when an SVG document cannot be read or holds data the parser does not understand.
 */
public class SVGParseException extends RuntimeException {

    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
