package com.renreria.ink.willformat.aspects;

/**
 * Defines the decoration of text used for typographic formatting.
 */
public enum TextDecoration {

    /**
     * Lookup matches these strings exactly and case-sensitively, so "Underline" is not recognized.
     */
    NONE("none"),
    UNDERLINE("underline");

    private String decoration;

    private TextDecoration(String decoration) {
        this.decoration = decoration;
    }

    public String getTextDecoration() {
        return decoration;
    }

    /**
     * Return a text decoration given a string representation.
     * 
     * @param value The text decoration representation
     * @return A TextDecoration type
     */
    public static TextDecoration getTextDecoration(String value) {
        TextDecoration[] values = values();
        for (TextDecoration textDecoration : values) {
            // A null or unknown value never matches, so the caller gets null, not NONE.
            if (textDecoration.getTextDecoration().equals(value)) {
                return textDecoration;
            }
        }
        return null;
    }

    /**
     * Return the default text decoration.
     * 
     * @return A TextDecoration type
     */
    public static TextDecoration getDefault() {
        // Callers must fall back to this themselves, since getTextDecoration returns null.
        return NONE;
    }
}
