/*
 * Configures a stroke brush whose settings live in a native object reached through the inherited
 * handle. Each setter records the value in a Java field and then passes it to native code, and the
 * getters return those recorded fields.
 */
package com.renreria.ink.rasterization;

public class DirectBrush extends StrokeBrush {

    private BlendMode blendingMode;

    private boolean gradientAntialiazingEnabled;

    public DirectBrush() {
        super();
        nativeSetShapeFillMethodEnabled(this.handle);
        nativeSetRobustModeEnabled(this.handle, false);
        nativeSetGradientAntialiazingEnabled(this.handle, true);
        // Keeps the Java copy matching the native default set just above, so the getter is correct
        // before any setter is called.
        gradientAntialiazingEnabled = true;
    }

    public void setGradientAntialiazingEnabled(boolean gradientAntialiazingEnabled) {
        this.gradientAntialiazingEnabled = gradientAntialiazingEnabled;
        nativeSetGradientAntialiazingEnabled(this.handle, gradientAntialiazingEnabled);
    }

    /**
     * Needs a non-null mode; getBlendingMode returns null until this is first called.
     */
    public void setBlendingMode(BlendMode blendingMode) {
        this.blendingMode = blendingMode;
        nativeSetBlendMode(this.handle, blendingMode.getValue());
    }

    private native void nativeSetGradientAntialiazingEnabled(long mHandle, boolean gradientAntialiazingEnabled);

    private native void nativeSetRobustModeEnabled(long handle, boolean useRobustMode);

    private native void nativeSetShapeFillMethodEnabled(long handle);

    public BlendMode getBlendingMode() {
        return blendingMode;
    }

    public boolean isGradientAntialiazingEnabled() {
        return gradientAntialiazingEnabled;
    }
}
