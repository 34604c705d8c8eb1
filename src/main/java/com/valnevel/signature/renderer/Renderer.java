/*
 * Base for signature renderers: it keeps the stream store, the Render settings and the Render's
 * own target Rectangle object, which subclasses use to report their size and to draw at a scale.
 */
package com.valnevel.signature.renderer;

import com.valnevel.awt.compatibility.Dimension;
import com.valnevel.awt.compatibility.Point;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.signature.Render;
import com.valnevel.ut.StreamStore;

public abstract class Renderer {

    protected StreamStore store;
    protected Render rt;
    protected boolean posRelative;
    protected Rectangle rc;

    public Renderer(StreamStore store, Render render) {
        this.store = store;
        this.rt = render;
        rc = render.rc;
    }

    public abstract Dimension size();

    public void boundingRect(Point origin, Rectangle rc) {
    }

    public abstract void draw(Render.Mode mode, float scale);
}
