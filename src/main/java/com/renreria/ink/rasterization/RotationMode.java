/*
 * Rotation choices, each tied to a byte code; fromByte turns a code back into its constant.
 */
package com.renreria.ink.rasterization;

public enum RotationMode {
    NONE ((byte)0),
    RANDOM((byte)1),
    TRAJECTORY((byte)2);

    private static final RotationMode[] rotationModes = {
            NONE, RANDOM, TRAJECTORY
    };
    byte value;

    RotationMode(byte value) {
        this.value = value;
    }

    public static RotationMode fromByte(byte b) {
        for (RotationMode mode : rotationModes) {
            if (mode.getValue() == b) return mode;
        }
        // Any byte other than 0, 1 or 2 ends here, so 5 gives NONE.
        return NONE;
    }

    public byte getValue() {
        return value;
    }
}
