/*
 * Keeps four bounds in fixed array slots: xmin at 0, xmax at 1, ymin at 2 and ymax at 3, all read
 * and written through getValue and setValue.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.U32ArrayStream;

public class XYMinMaxStream extends U32ArrayStream {

    public XYMinMaxStream(StreamId streamId) {
        super(streamId);
    }

    public void xmin(int val) {
        setValue(0, val);
    }

    public void xmax(int val) {
        setValue(1, val);
    }

    public void ymin(int val) {
        setValue(2, val);
    }

    public void ymax(int val) {
        setValue(3, val);
    }

    public int xmin() {
        return getValue(0);
    }

    public int xmax() {
        return getValue(1);
    }

    public int ymin() {
        return getValue(2);
    }

    public int ymax() {
        return getValue(3);
    }

    /**
     * Arguments arrive in x, y, x, y order but are stored by slot, so reset(1, 2, 3, 4) gives xmin
     * 1, xmax 3, ymin 2 and ymax 4.
     */
    public void reset(int xmin, int ymin, int xmax, int ymax) {
        xmin(xmin);
        xmax(xmax);
        ymin(ymin);
        ymax(ymax);
    }

}
