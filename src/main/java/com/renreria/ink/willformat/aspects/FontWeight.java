package com.renreria.ink.willformat.aspects;

/**
 * Defines the weight of the font used for typographic formatting.
 */
public enum FontWeight {

    /**
     * Lookup matches these strings exactly and case-sensitively, so "Bold" is not recognized.
     */
    NORMAL("normal"),
    BOLD("bold");

    private String weight;

    private FontWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Return a font weight given a string representation.
     * 
     * @param value The font weight representation
     * @return A FontWeight type
     */
    public static FontWeight getFontWeight(String value) {
        FontWeight[] values = values();
        for (FontWeight fontWeight : values) {
            // A null or unknown value never matches, so the caller gets null rather than NORMAL.
            if (fontWeight.getWeight().equals(value)) {
                return fontWeight;
            }
        }
        return null;
    }

    /**
     * Return the default font weight
     * 
     * @return A FontWeight type
     */
    public static FontWeight getDefault() {
        // Callers must fall back to this themselves, since getFontWeight returns null.
        return NORMAL;
    }
}
