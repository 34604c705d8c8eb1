/*
 * Stand-in for the renderer: base of the ink engine's brushes. It keeps the blend mode that a
 * brush asks for; the stand-in has no native brush object behind the handle.
 */
package com.renreria.ink.rasterization;

public class StrokeBrush {
    protected long handle;
    private byte blendMode;

    protected void nativeSetBlendMode(long handle, byte blendMode) {
        this.blendMode = blendMode;
    }
}
