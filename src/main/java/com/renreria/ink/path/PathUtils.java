/*
 * Maps an Android touch event to the place of its point in a stroke, so callers can tell apart the
 * start, middle and end of a stroke.
 */
package com.renreria.ink.path;

import android.view.MotionEvent;

public class PathUtils {
    /** Place of a point in its stroke. */
    public enum Phase {
        BEGIN,
        MOVE,
        END
    }

    /**
     * Pointer down and up events of extra fingers also begin and end a stroke, and a cancel ends
     * one; ACTION_MOVE, hover and any other action count as MOVE.
     */
    public static Phase getPhaseFromMotionEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return Phase.BEGIN;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                return Phase.END;
            default:
                return Phase.MOVE;
        }
    }
}
