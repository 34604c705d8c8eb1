/*
 * Stand-in for the renderer: draws the live stroke into its own bitmap with
 * android.graphics.Canvas (round-capped segments between path points, each as wide as its point)
 * and blends it into layers.
 */
package com.renreria.ink.rasterization;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.nio.FloatBuffer;

public class StrokeRenderer {
    private final int stride;
    private final Bitmap stroke;
    private StrokePaint strokePaint;
    private final RectF updatedArea = new RectF();
    private boolean disposed;

    public StrokeRenderer(InkCanvas canvas, StrokePaint paint, int stride, int width, int height) {
        this.strokePaint = paint;
        this.stride = stride;
        this.stroke = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void setStrokePaint(StrokePaint paint) {
        this.strokePaint = paint;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    /**
     * Draws size floats of path points from position (x, y, width per point), joined to the point
     * before position.
     */
    public void drawPoints(FloatBuffer path, int position, int size, boolean last) {
        updatedArea.setEmpty();
        Canvas canvas = new Canvas(stroke);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokePaint.getColor());
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = position; i < position + size; i += stride) {
            float x = path.get(i);
            float y = path.get(i + 1);
            float width = Float.isNaN(strokePaint.getWidth()) ? path.get(i + 2) : strokePaint.getWidth();
            float px = i >= stride ? path.get(i - stride) : x;
            float py = i >= stride ? path.get(i - stride + 1) : y;
            paint.setStrokeWidth(width);
            canvas.drawLine(px, py, x, y, paint);
            canvas.drawCircle(x, y, width / 2, paint);
            updatedArea.union(Math.min(px, x) - width, Math.min(py, y) - width, Math.max(px, x) + width, Math.max(py, y) + width);
        }
    }

    /** Area that the last drawPoints changed. */
    public RectF getStrokeUpdatedArea() {
        return updatedArea;
    }

    public void blendStrokeUpdatedArea(Layer layer, BlendMode mode) {
        Canvas canvas = new Canvas(layer.bitmap);
        canvas.clipRect(updatedArea);
        canvas.drawBitmap(stroke, 0, 0, mode.paint());
    }

    /** Blends the whole stroke into the layer; the next stroke starts empty. */
    public void blendStroke(Layer layer, BlendMode mode) {
        new Canvas(layer.bitmap).drawBitmap(stroke, 0, 0, mode.paint());
        stroke.eraseColor(Color.TRANSPARENT);
    }
}
