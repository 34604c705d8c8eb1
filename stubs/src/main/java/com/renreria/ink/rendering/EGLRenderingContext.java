/*
 * Stand-in for the renderer: the ink engine's GPU (EGL) context. The stand-in draws with
 * android.graphics.Canvas, so the requested configuration is taken and not used.
 */
package com.renreria.ink.rendering;

public class EGLRenderingContext {
    /** Requested colour, depth and stencil bits. */
    public static class EGLConfiguration {
        public EGLConfiguration(int red, int green, int blue, int alpha, int depth, int stencil) {
        }
    }
}
