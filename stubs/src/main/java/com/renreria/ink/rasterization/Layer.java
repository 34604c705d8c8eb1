/*
 * Stand-in for the renderer: a drawing layer, held as an ARGB bitmap.
 */
package com.renreria.ink.rasterization;

import android.graphics.Bitmap;

public class Layer {
    final Bitmap bitmap;

    Layer(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
