/*
 * Stand-in for the renderer: the ink engine's GPU canvas. Layers are bitmaps drawn with
 * android.graphics.Canvas, and invalidate() copies the view layer onto the surface.
 */
package com.renreria.ink.rasterization;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.renreria.ink.rendering.EGLRenderingContext;

/**
 * Draws with android.graphics on layer bitmaps rather than on the GPU. create ignores the EGL
 * configuration, and dispose only sets the flag and frees nothing.
 */
public class InkCanvas {
    private final SurfaceHolder holder;
    private Layer viewLayer;
    private Layer target;
    private RectF clip;
    private boolean disposed;

    private InkCanvas(SurfaceHolder holder) {
        this.holder = holder;
    }

    public static InkCanvas create(SurfaceHolder holder, EGLRenderingContext.EGLConfiguration configuration) {
        return new InkCanvas(holder);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** The layer that invalidate() shows. */
    public Layer createViewLayer(int width, int height) {
        viewLayer = createLayer(width, height);
        return viewLayer;
    }

    public Layer createLayer(int width, int height) {
        return new Layer(width, height);
    }

    public void clearLayer(Layer layer) {
        layer.bitmap.eraseColor(Color.TRANSPARENT);
    }

    public void setTarget(Layer layer) {
        setTarget(layer, null);
    }

    /** Later drawing goes to the layer, inside area when it is given. */
    public void setTarget(Layer layer, RectF area) {
        target = layer;
        clip = area;
    }

    public void clearColor() {
        targetCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public void drawLayer(Layer layer, BlendMode mode) {
        targetCanvas().drawBitmap(layer.bitmap, 0, 0, mode.paint());
    }

    public void invalidate() {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(viewLayer.bitmap, 0, 0, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void dispose() {
        disposed = true;
    }

    private Canvas targetCanvas() {
        Canvas canvas = new Canvas(target.bitmap);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        return canvas;
    }
}
