package com.renreria.ink.willformat.aspects;

/**
 * Defines the text style used for typographic formatting.
 */
public enum FontStyle {

    /**
     * Lookup matches these strings exactly and case-sensitively, so "Italic" is not recognized.
     */
    NORMAL("normal"),
    ITALIC("italic");

    private String style;

    private FontStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Return a font style given a string representation.
     * 
     * @param value The font style representation
     * @return A FontStyle type
     */
    public static FontStyle getFontStyle(String value) {
        FontStyle[] values = values();
        for (FontStyle fontStyle : values) {
            // A null or unknown value never matches, so the caller gets null rather than NORMAL.
            if (fontStyle.getStyle().equals(value)) {
                return fontStyle;
            }
        }
        return null;
    }

    /**
     * Return the default font style.
     * 
     * @return A FontStyle type
     */
    public static FontStyle getDefault() {
        // Callers must fall back to this themselves, since getFontStyle returns null.
        return NORMAL;
    }
}
