/*
 * Stand-in for the renderer: how a layer or stroke is combined with its target, mapped to
 * android.graphics Porter-Duff modes.
 */
package com.renreria.ink.rasterization;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public enum BlendMode {
    BLENDMODE_NORMAL((byte) 0, PorterDuff.Mode.SRC_OVER),
    BLENDMODE_ERASE((byte) 1, PorterDuff.Mode.DST_OUT),
    BLENDMODE_OVERWRITE((byte) 2, PorterDuff.Mode.SRC);

    private final byte value;
    private final PorterDuff.Mode mode;

    BlendMode(byte value, PorterDuff.Mode mode) {
        this.value = value;
        this.mode = mode;
    }

    public byte getValue() {
        return value;
    }

    Paint paint() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }
}
