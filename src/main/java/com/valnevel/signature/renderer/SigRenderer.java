/*
 * Turns the signature streams in a StreamStore into ink paths, built by a PressurePathBuilder and
 * handed to a BoundaryBuilder. The constructor reads the x, y and pressure metric headers and
 * picks the stroke filter and extent from the Render settings. draw converts stream units to
 * pixels, works out an origin, registers this object as the Render callback and calls draw2, which
 * settles pressure scaling and axis mirroring. draw3 then walks every point and tags stroke starts
 * and ends, and draw2Proccess maps each point to screen coordinates before calling lineTo. The
 * path builder and the smoothener keep their state across the lineTo calls of a stroke.
 */
package com.valnevel.signature.renderer;

import android.util.DisplayMetrics;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.valnevel.awt.compatibility.Dimension;
import com.valnevel.awt.compatibility.Point;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.sd.SigData;
import com.valnevel.sd.SigIter;
import com.valnevel.sd.Types;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.signature.Render;
import com.valnevel.sx.exception.RendererException;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

import java.nio.FloatBuffer;

public class SigRenderer extends Renderer implements Render.RenderCallback {

    private Types.stroke_t stroke;
    private MetricStream metricX;
    private MetricStream metricY;
    private Rectangle sigExtent;
    /**
     * Value that SigIter.index is compared against to find a stream missing from the iteration.
     */
    private static final int INV_IDX = -1;
    private PressurePathBuilder pathBuilder;
    private BoundaryBuilder boundaryBuilder;
    private MultiChannelSmoothener smoothener;
    private SigData data;
    private MetricStream metricPressure;

    /**
     * Reports the size of the displayed area or of the whole signature, following the same Render
     * flag that chose sigExtent.
     */
    @Override
    public Dimension size() {
        return rt.displayedAreaOnly ? data.sigRenderSize() : data.sigSize();
    }

    public SigRenderer(StreamStore store, Render render, PressurePathBuilder builder, BoundaryBuilder boundaryBuilder,
            boolean xPosRelative) {
        super(store, render);
        data = new SigData(store);
        metricX = store.getStream(StreamId.StreamId_sd_XposHeader, MetricStream.class);
        metricY = store.getStream(StreamId.StreamId_sd_YposHeader, MetricStream.class);
        metricPressure = store.getStream(StreamId.StreamId_sd_PresHeader, MetricStream.class);
        // allStrokes widens the iteration from pen-down strokes to all strokes, and the choice
        // also decides the extent below.
        stroke = render.allStrokes ? Types.stroke_t.s_all : Types.stroke_t.s_down;
        posRelative = xPosRelative;

        if (render.displayedAreaOnly) {
            sigExtent = data.sigRenderExtent(stroke);
        } else {
            sigExtent = data.sigExtent(stroke);
        }

        this.pathBuilder = builder;
        this.boundaryBuilder = boundaryBuilder;
        smoothener = new MultiChannelSmoothener(pathBuilder.getStride());
        smoothener.enableChannel(2);
    }

    @Override
    public void draw(Render.Mode mode, float scale) {

        // This check rejects only the case where both headers are missing.
        if ((metricX == null) && (metricY == null)) {
            throw new RendererException("No metrics found");
        }

        DisplayMetrics dm = rt.context.getResources().getDisplayMetrics();
        int _x_dpi = (int) dm.xdpi;
        int _y_dpi = (int) dm.ydpi;

        // xm and ym are output units per stream unit (see map). penWidth treats 1000/inkWidth as
        // units per metre, so an inkWidth of 0.5 gives 2000 per metre and, at 400 dpi without
        // hiMetric, about 7.87 pixels.
        float xm = map(metricX.resolution(), Types.unit_t.getUnit(metricX.unit()), _x_dpi, rt.hiMetric);
        float ym = map(metricY.resolution(), Types.unit_t.getUnit(metricY.unit()), _y_dpi, rt.hiMetric);
        float penWidth = map((int) (1000.0F / rt.inkWidth), Types.unit_t.u_metre, (_x_dpi + _y_dpi) / 2, rt.hiMetric);

        // rc.width and rc.height are used as right and bottom coordinates, so the available span
        // is width minus x, and sigExtent is read the same way below.
        int width = rc.width - rc.x;
        int height = rc.height - rc.y;
        float scaleX = xm * scale;
        float scaleY = ym * scale;
        float originX = 0;
        float originY = 0;

        penWidth *= scale;

        if (posRelative == false) {
            // Without relative positioning the scaled signature is centred. A width of 800, an
            // extent span of 1000 and a scaleX of 0.5 give originX = (800 - 500) / 2 = 150.
            originX = (width - ((sigExtent.width - sigExtent.x) * scaleX)) / 2;
            originY = (height - ((sigExtent.height - sigExtent.y) * scaleY)) / 2;
        } else {
            // Relative positioning measures the signature against the first reference rectangle
            // found: the displayed extent, then the active extent, then the digitiser extent.
            Rectangle r = data.displayedExtent();

            if (r == null) {
                r = data.activeExtent();
                if (r == null) {
                    r = data.digitiserExtent();
                }
            }

            if (r != null) {

                // With an x origin of 0 the offset is taken from the reference's left edge, and
                // other origins measure from the far side. For y the two cases are swapped.
                if (metricX.origin() == 0) {
                    originX = (sigExtent.x - r.x) * scaleX;
                } else {
                    originX = width - ((sigExtent.width - r.x) * scaleX);
                }

                if (metricY.origin() == 0) {
                    originY = height - ((sigExtent.height - r.y) * scaleY);
                } else {
                    originY = (sigExtent.y - r.y) * scaleY;
                }

            } else {
                throw new RuntimeException("Captured dimensions no found");
            }
        }

        SigIter iterator = new SigIter(this.store);

        int flags = Types.value_t.v_stro.getValue() | Types.value_t.v_xpos.getValue() | Types.value_t.v_ypos.getValue()
                | Types.value_t.v_time.getValue();

        // rt.iter lets the Render add its own value flags to the fixed set of stroke, position,
        // time and pressure.
        iterator.reset(stroke, flags | Types.value_t.v_pres.getValue() | rt.iter);

        // This must be set before draw2, because draw2Proccess sends every point through
        // rt.callback, which brings it back to lineTo here.
        rt.callback = this;

        if (iterator.valid()) {
            draw2(iterator, 0, 1, originX, originY, scaleX, scaleY, penWidth);
        }

    }
    /**
     * Per-draw parameters, grouped so that draw3 and draw2Proccess can share them without extra
     * arguments.
     */
    private class Draw2Data {

        public float originX;
        public float originY;
        public float scaleX;
        public float scaleY;
        public float penWidth;
        public boolean invertX;
        public boolean invertY;
        public int pressureMin;
        public int pressureExtent;
        public Renderer renderer;
    }

    /**
     * xOrig and yOrig are the origins the output expects. draw passes 0 and 1, so an axis is
     * mirrored when its stored origin differs. Pressure is scaled against the header range only
     * when some pen-down point has a non-zero value.
     */
    public void draw2(SigIter iter, int xOrig, int yOrig, float originX, float originY, float scaleX, float scaleY, float penWidth) {
        Draw2Data data = new Draw2Data();

        data.renderer = this;
        data.originX = originX;
        data.originY = originY;
        data.scaleX = scaleX;
        data.scaleY = scaleY;
        data.penWidth = penWidth;

        boolean hasPressure = false;
        int pIdx = INV_IDX;

        if (metricPressure != null) {
            pIdx = iter.index(Types.value_t.v_pres);
            if (pIdx != INV_IDX) {
                for (; iter.valid(); iter.next()) {
                    if (iter.isDown() && iter.value(pIdx) != 0) {
                        hasPressure = true;
                        break;
                    }
                }
                // The scan moves the iterator, so it is rewound here so that draw3 starts from the
                // first point.
                iter.restart();
                if (hasPressure) {
                    data.pressureMin = this.metricPressure.minimum();
                    // With a header range of 0 to 1000, a stored value of 500 later becomes 0.5.
                    data.pressureExtent = this.metricPressure.maximum() - this.metricPressure.minimum();
                } else {
                    data.pressureMin = 0;
                    data.pressureExtent = 0;
                }
            } else {
                data.pressureMin = 0;
                data.pressureExtent = 0;
            }

        } else {
            data.pressureMin = 0;
            data.pressureExtent = 0;
        }

        data.invertX = (metricX != null) ? (metricX.origin() != xOrig) : false;
        data.invertY = (metricY != null) ? (metricY.origin() != yOrig) : false;

        draw3(iter, data);
    }

    /**
     * Reads each point, then moves iter one step ahead to see whether the stroke changes or the
     * data ends. iter1 stays on the point being reported and is what the callback receives. For a
     * stroke of two points followed by a stroke of one point, the flags are start|first, then
     * last, then first|last|end.
     */
    private void draw3(SigIter iter, Draw2Data data) {

        // get indices of defined streams
        int xIdx = iter.index(Types.value_t.v_xpos);
        int yIdx = iter.index(Types.value_t.v_ypos);
        int pIdx = iter.index(Types.value_t.v_pres);
        int tIdx = iter.index(Types.value_t.v_time);

        // get the id of the initial stroke.
        int strokeId = iter.strokeId();

        // notify 1st point
        int flags = Render.CallBack_t.c_start.getValue() | Render.CallBack_t.c_first.getValue();

        // copy of iter that stays on the point being notified
        SigIter iter1 = new SigIter(iter);

        for (; ;) {
            int state = 0;
            int x = 0;
            int y = 0;
            int p = 0;
            int t = 0;

            // get point
            state = iter.isDown() ? 1 : 0;
            x = iter.value(xIdx);
            y = iter.value(yIdx);

            if (pIdx != INV_IDX) {
                p = iter.value(pIdx);
            }

            if (tIdx != INV_IDX) {
                t = iter.value(tIdx);
            }

            // move to next point
            iter.next();

            // check for new stroke
            if (iter.valid())
            {
                int curStrokeId = iter.strokeId();

                if (curStrokeId != strokeId) // notify last point of stroke.
                {
                    flags |= Render.CallBack_t.c_last.getValue();
                }
            } else {
                // notify last point of stroke
                flags |= Render.CallBack_t.c_last.getValue();

                // notify last point.
                flags |= Render.CallBack_t.c_end.getValue();
            }

            // The x, y, pressure and time values were read before iter moved on, so they belong to
            // the point that iter1 is on.
            draw2Proccess(flags, state != 0, x, y, p, t, iter1, data);

            // prepare for next
            iter1.next();

            if (iter.valid() == false) {
                break;
            }

            int curStrokeId = iter.strokeId();

            // The point after a stroke change opens a new stroke, and any other point is plain
            // data.
            if (curStrokeId != strokeId) {
                flags = Render.CallBack_t.c_first.getValue();
                strokeId = curStrokeId;
            } else {
                flags = Render.CallBack_t.c_data.getValue();
            }
        }
    }

    /**
     * Mirrors inverted axes within the signature extent, shifts the point to the extent's corner,
     * then scales it and places it inside rc. With an x extent from 100 to 500, an inverted x of
     * 120 becomes 500 - 120 + 100 = 480, and 380 after the shift.
     */
    private void draw2Proccess(int flags, boolean down, int x, int y, int pas, int tim, SigIter iter, Draw2Data data) {

        int x1 = (data.invertX) ? (Math.max(sigExtent.width, sigExtent.x) - x + Math.min(sigExtent.width, sigExtent.x)) : x;
        int y1 = (data.invertY) ? (Math.max(sigExtent.height, sigExtent.y) - y + Math.min(sigExtent.height, sigExtent.y)) : y;

        x1 -= sigExtent.x;
        y1 -= sigExtent.y;

        float tx = rc.x + data.originX + x1 * data.scaleX;
        float ty = rc.y + data.originY + y1 * data.scaleY;
        float pa;

        // When the header has a range, stored pressure is scaled into it. Otherwise pen-down
        // points carry the scaled pen width and pen-up points carry 0.
        if (data.pressureExtent != 0) {
            pa = (float) (pas - data.pressureMin) / (data.pressureExtent);
        } else {
            if (down == true) {
                pa = (data.penWidth);
            } else {
                pa = 0;
            }
        }

        rt.callback.lineTo(flags, new Point((int) tx, (int) ty), pa, 0.0, rt, iter);

    }

    /**
     * Feeds one point into the path builder as the beginning, end or middle of a stroke. It
     * smooths any newly produced part of the path and passes a finished path to the boundary
     * builder. Always returns 0.
     */
    @Override
    public int lineTo(int flags, Point p, float pressure, double angle, Render render, SigIter iter) {
        FloatBuffer path = null;
        boolean lastPoint = false;

        // A single-point stroke begins and then ends its path at the same point.
        int firstAndLast = Render.CallBack_t.c_first.getValue() | Render.CallBack_t.c_last.getValue();
        if ((flags & firstAndLast) == firstAndLast) {
            // Each recursive call clears one of the two flags, so the calls go straight to the
            // BEGIN branch and then to the END branch.
            lineTo(flags & ~Render.CallBack_t.c_last.getValue(), p, pressure, angle, render, iter);
            return lineTo(flags & ~Render.CallBack_t.c_first.getValue(), p, pressure, angle, render, iter);
        }

        if ((flags & Render.CallBack_t.c_first.getValue()) != 0) {
            path = pathBuilder.addPoint(PathUtils.Phase.BEGIN, (float) p.getX(), (float) p.getY(), pressure);
            // Resetting here keeps the smoothing history of one stroke out of the next.
            smoothener.reset();
        } else if ((flags & Render.CallBack_t.c_last.getValue()) != 0) {
            path = pathBuilder.addPoint(PathUtils.Phase.END, (float) p.getX(), (float) p.getY(), pressure);
            // lastPoint tells the smoother that this is the final part of the stroke.
            lastPoint = true;
        } else {
            path = pathBuilder.addPoint(PathUtils.Phase.MOVE, (float) p.getX(), (float) p.getY(), pressure);
        }

        int length = pathBuilder.getPathPartSize();
        if (length > 0) {
            MultiChannelSmoothener.SmoothingResult smoothingResult = smoothener.smooth(path, length, lastPoint);
            pathBuilder.addPathPart(smoothingResult.getSmoothedPoints(), smoothingResult.getSize());
        }

        if (pathBuilder.hasFinished()) {
            // The point count passed on is the path size in buffer elements divided by the stride.
            boundaryBuilder.addPath(pathBuilder.getPathBuffer(), 0, pathBuilder.getPathSize() / pathBuilder.getStride());
        }
        return 0;
    }

    /**
     * Returns the scale from stream units to output units. In pixel mode, a per-metre resolution
     * gives dpi / (res * 0.0254), so 15748 per metre at 400 dpi gives about 1.0, and a per-inch
     * resolution gives dpi / res. With hiMetric, per-metre gives 100000 / res and per-inch gives
     * 2540 / res. Any other unit returns 10000.
     */
    private static float map(int res, Types.unit_t unit, int dpi, boolean hiMetric) {
        float res1 = 0f;
        float res2 = 0f;

        if (hiMetric == true) {
            switch (unit) {
                case u_metre:
                    res1 = 100000f;
                    break;

                case u_inch:
                    res1 = 2540f;
                    break;

                default:
                    return 10000f;
                // illegal unit
            }
            res2 = res;
        } else {
            switch (unit) {
                case u_metre:
                    res1 = (float) dpi / res;
                    res2 = (float) 0.0254;
                    break;

                case u_inch:
                    res1 = dpi;
                    res2 = res;
                    break;

                default:
                    return 10000f;
                // illegal unit
            }
        }

        return res1 / res2;
    }

}
