/*
 * Reads signature metadata and samples from a stream store and turns them into extents, point
 * counts, unit information and physical sizes. Header streams (MetricStream) supply each axis's
 * unit, resolution and range. Data streams are walked through SigIter to scan the pen coordinates.
 * Every Rectangle built here keeps the minimum corner in x/y and the maximum coordinates in
 * width/height. The size methods convert such a rectangle to HIMETRIC through queryUnits and
 * sigdim2himetric. When a needed stream is absent the methods return null, or 0 for nPoints.
 */
package com.valnevel.sd;

import com.valnevel.awt.compatibility.Dimension;
import com.valnevel.awt.compatibility.Point;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.sd.Types.stroke_t;
import com.valnevel.sd.Types.unit_t;
import com.valnevel.sd.Types.value_t;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.sd.stream.StrokeStream;
import com.valnevel.sd.stream.XYMinMaxStream;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

/**
 * Accessors for signature data held in a stream store.
 */
public class SigData
{
    /**
     * Holds the unit, resolution and min/max range of one value type, as queryUnits reads them
     * from that type's header stream.
     */
    public class UnitInfo
    {
        public int unit;
        public int resolution;
        public int max;
        public int min;
    }

    /**
     * Source of every stream read in this class; only the constructor assigns it.
     */
    private StreamStore store;

    public SigData(StreamStore store)
    {
        this.store = store;
    }

    /**
     * Takes the digitiser range from the X and Y header streams, and returns null unless both are
     * present. Width and height carry the maxima, so X 0..20000 and Y 0..15000 give Rectangle(0,
     * 0, 20000, 15000).
     */
    public Rectangle digitiserExtent()
    {
        MetricStream xpos = store.getStream(StreamId.StreamId_sd_XposHeader, MetricStream.class);
        MetricStream ypos = store.getStream(StreamId.StreamId_sd_YposHeader, MetricStream.class);
        if (xpos != null && ypos != null)
        {
            return new Rectangle(xpos.minimum(), ypos.minimum(), xpos.maximum(), ypos.maximum());
        }
        else
        {
            return null;
        }
    }

    /**
     * The active, displayed and line-position extents each copy an XYMinMaxStream straight into a
     * Rectangle, and return null when that stream is absent.
     */
    public Rectangle activeExtent()
    {
        XYMinMaxStream ae = store.getStream(StreamId.StreamId_sd_ActiveExtent, XYMinMaxStream.class);
        return (ae != null) ? new Rectangle(ae.xmin(), ae.ymin(), ae.xmax(), ae.ymax()) : null;
    }

    public Rectangle displayedExtent()
    {
        XYMinMaxStream de = store.getStream(StreamId.StreamId_sd_DisplayedExtent, XYMinMaxStream.class);
        return (de != null) ? new Rectangle(de.xmin(), de.ymin(), de.xmax(), de.ymax()) : null;
    }

    public Rectangle linePosition()
    {
        XYMinMaxStream lp = store.getStream(StreamId.StreamId_sd_LinePosition, XYMinMaxStream.class);
        return (lp != null) ? new Rectangle(lp.xmin(), lp.ymin(), lp.xmax(), lp.ymax()) : null;
    }

    /**
     * Returns the size of the stroke stream's vector, which counts every sample whether the pen is
     * up or down. Returns 0 when that stream is absent.
     */
    public int nPoints()
    {
        int np = 0;
        StrokeStream sd = store.getStream(StreamId.StreamId_sd_StroData, StrokeStream.class);
        if (sd != null)
        {
            np = sd.m_vector.size();
        }
        return np;
    }

    /**
     * Maps a value type to its header stream (data false) or its per-sample data stream (data
     * true). v_time maps to the time data stream in both tables, and v_bttn has only a data
     * stream. v_stro is in neither table, so it gets null, and SigIter uses that null to skip
     * types it cannot load.
     */
    public static StreamId value2id(value_t value, boolean data)
    {
        StreamId id = null;
        if (!data)
        {
            switch (value)
            {
                case v_xpos:
                    id = StreamId.StreamId_sd_XposHeader;
                    break;
                case v_ypos:
                    id = StreamId.StreamId_sd_YposHeader;
                    break;
                case v_time:
                    id = StreamId.StreamId_sd_TimeData;
                    break;
                case v_pres:
                    id = StreamId.StreamId_sd_PresHeader;
                    break;
                case v_tilt:
                    id = StreamId.StreamId_sd_TiltHeader;
                    break;
                case v_twis:
                    id = StreamId.StreamId_sd_TwisHeader;
                    break;
                case v_orie:
                    id = StreamId.StreamId_sd_OrieHeader;
                    break;
            }
        }
        else
        {
            switch (value)
            {
                case v_xpos:
                    id = StreamId.StreamId_sd_XposData;
                    break;
                case v_ypos:
                    id = StreamId.StreamId_sd_YposData;
                    break;
                case v_time:
                    id = StreamId.StreamId_sd_TimeData;
                    break;
                case v_pres:
                    id = StreamId.StreamId_sd_PresData;
                    break;
                case v_tilt:
                    id = StreamId.StreamId_sd_TiltData;
                    break;
                case v_twis:
                    id = StreamId.StreamId_sd_TwisData;
                    break;
                case v_orie:
                    id = StreamId.StreamId_sd_OrieData;
                    break;
                case v_bttn:
                    id = StreamId.StreamId_sd_BttnData;
                    break;
            }
        }
        return id;
    }

    public Point origin()
    {
        return null;
    }

    /**
     * Reads unit, resolution and range from the value type's header stream. Returns null when
     * value2id gives no header id, as for v_stro, or when that stream is absent.
     */
    public UnitInfo queryUnits(value_t value)
    {
        UnitInfo ui = null;
        StreamId id = value2id(value, false);
        if (id != null)
        {
            MetricStream ms = store.getStream(id, MetricStream.class);
            if (ms != null)
            {
                ui = new UnitInfo();
                ui.unit = ms.unit();
                ui.resolution = ms.resolution();
                ui.max = ms.maximum();
                ui.min = ms.minimum();
            }
        }
        return ui;
    }

    /**
     * Builds the bounding box of the X/Y samples that SigIter visits for the given stroke
     * selection. Returns null unless the iterator has at least one point and found both the X and
     * Y data streams.
     */
    public Rectangle sigExtent(stroke_t stroke)
    {
        Rectangle extent = null;
        int values = value_t.v_xpos.getValue() | value_t.v_ypos.getValue();
        SigIter si = new SigIter(store);
        si.reset(stroke, values);
        // valid() alone is not enough; the bitmap check ensures that xi and yi below are real
        // columns and not -1.
        if (si.valid() && (si.values() & values) == values)
        {
            int xi = si.index((value_t.v_xpos));
            int yi = si.index((value_t.v_ypos));
            // width and height hold the maximum coordinates
            extent = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            // Starting from x,y = Integer.MAX_VALUE and maxima of 0, each sample can only lower
            // x/y and raise width/height. For example, points (5,9) and (3,12) give Rectangle(3,
            // 9, 5, 12). A do-while fits because valid() was already true on entry.
            do
            {
                int xd = si.value(xi);
                int yd = si.value(yi);
                if (xd < extent.x)
                {
                    extent.x = xd;
                }
                if (yd < extent.y)
                {
                    extent.y = yd;
                }
                if (xd > extent.width)
                {
                    extent.width = xd;
                }
                if (yd > extent.height)
                {
                    extent.height = yd;
                }
                si.next();
            }
            while (si.valid());
        }
        return extent;
    }

    /**
     * Runs the same scan as sigExtent, then limits the box to the displayed extent when that
     * stream exists.
     */
    public Rectangle sigRenderExtent(stroke_t stroke)
    {
        Rectangle extent = null;
        int values = value_t.v_xpos.getValue() | value_t.v_ypos.getValue();
        SigIter si = new SigIter(store);
        si.reset(stroke, values);
        if (si.valid() && (si.values() & values) == values)
        {
            int xi = si.index((value_t.v_xpos));
            int yi = si.index((value_t.v_ypos));
            extent = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            do
            {
                int xd = si.value(xi);
                int yd = si.value(yi);
                if (xd < extent.x)
                {
                    extent.x = xd;
                }
                if (yd < extent.y)
                {
                    extent.y = yd;
                }
                if (xd > extent.width)
                {
                    extent.width = xd;
                }
                if (yd > extent.height)
                {
                    extent.height = yd;
                }
                si.next();
            }
            while (si.valid());
            // Clip to the displayed extent
            Rectangle de = displayedExtent();
            // Both rectangles keep maxima in width/height, so comparing width with de.width
            // compares the right edges directly.
            if (de != null)
            {
                if (extent.x < de.x)
                {
                    extent.x = de.x;
                }
                if (extent.y < de.y)
                {
                    extent.y = de.y;
                }
                if (extent.width > de.width)
                {
                    extent.width = de.width;
                }
                if (extent.height > de.height)
                {
                    extent.height = de.height;
                }
            }
        }
        return extent;
    }

    /**
     * Defaults to pen-down samples only.
     */
    public Dimension sigSize()
    {
        return sigSize(stroke_t.s_down);
    }

    /**
     * Lengths are inclusive (max - min + 1), so X samples from 100 to 199 give 100 units before
     * conversion. X and Y are each converted with their own unit and resolution.
     */
    public Dimension sigSize(stroke_t stroke)
    {
        Dimension size = null;
        Rectangle pe = sigExtent(stroke);
        UnitInfo ui = queryUnits(value_t.v_xpos);
        UnitInfo uj = queryUnits(value_t.v_ypos);
        if (pe != null && ui != null && uj != null)
        {
            size = new Dimension();
            size.width = sigdim2himetric(pe.width - pe.x + 1, unit_t.getUnit(ui.unit), ui.resolution);
            size.height = sigdim2himetric(pe.height - pe.y + 1, unit_t.getUnit(uj.unit), uj.resolution);
        }
        return size;
    }

    /**
     * Render size of the pen-down samples.
     */
    public Dimension sigRenderSize()
    {
        return sigRenderSize(stroke_t.s_down);
    }

    /**
     * Works like sigSize but starts from the extent clipped to the displayed area.
     */
    public Dimension sigRenderSize(stroke_t stroke)
    {
        Dimension size = null;
        Rectangle pe = sigRenderExtent(stroke);
        UnitInfo ui = queryUnits(value_t.v_xpos);
        UnitInfo uj = queryUnits(value_t.v_ypos);
        if (pe != null && ui != null && uj != null)
        {
            size = new Dimension();
            size.width = sigdim2himetric(pe.width - pe.x + 1, unit_t.getUnit(ui.unit), ui.resolution);
            size.height = sigdim2himetric(pe.height - pe.y + 1, unit_t.getUnit(uj.unit), uj.resolution);
        }
        return size;
    }

    /**
     * Passes the header maximum itself as the length, not max - min + 1 as sigSize does.
     */
    public Dimension digitiserSize()
    {
        Dimension size = null;
        Rectangle pe = digitiserExtent();
        UnitInfo ui = queryUnits(value_t.v_xpos);
        UnitInfo uj = queryUnits(value_t.v_ypos);
        if (pe != null && ui != null && uj != null)
        {
            size = new Dimension();
            size.width = sigdim2himetric(pe.width, unit_t.getUnit(ui.unit), ui.resolution);
            size.height = sigdim2himetric(pe.height, unit_t.getUnit(uj.unit), uj.resolution);
        }
        return size;
    }

    /**
     * Also passes the stored maximum as the length.
     */
    public Dimension activeSize()
    {
        Dimension size = null;
        Rectangle pe = activeExtent();
        UnitInfo ui = queryUnits(value_t.v_xpos);
        UnitInfo uj = queryUnits(value_t.v_ypos);
        if (pe != null && ui != null && uj != null)
        {
            size = new Dimension();
            size.width = sigdim2himetric(pe.width, unit_t.getUnit(ui.unit), ui.resolution);
            size.height = sigdim2himetric(pe.height, unit_t.getUnit(uj.unit), uj.resolution);
        }
        return size;
    }

    /**
     * Uses max - min + 1 for each axis, as sigSize does.
     */
    public Dimension displayedSize()
    {
        Dimension size = null;
        Rectangle pe = displayedExtent();
        UnitInfo ui = queryUnits(value_t.v_xpos);
        UnitInfo uj = queryUnits(value_t.v_ypos);
        if (pe != null && ui != null && uj != null)
        {
            size = new Dimension();
            size.width = sigdim2himetric(pe.width - pe.x + 1, unit_t.getUnit(ui.unit), ui.resolution);
            size.height = sigdim2himetric(pe.height - pe.y + 1, unit_t.getUnit(uj.unit), uj.resolution);
        }
        return size;
    }

    /**
     * Converts a length in digitiser units to HIMETRIC (0.01 mm).
     * Inch resolutions are first converted to units per metre.
     */
    public static int sigdim2himetric(int size, unit_t unit, int resolution)
    {
        long hmd = 0;

        // An inch resolution is rescaled and then falls through into the metre case. Any other
        // unit, including u_unknown from an unrecognised code, yields 0.
        switch (unit)
        {
            case u_inch:
                // Converts units per inch to units per metre with rounding: 1000 per inch gives
                // (10,000,000 + 127) / 254 = 39370.
                resolution = (resolution * 10_000 + 127) / 254;
            case u_metre:
                break;
            default:
                return 0;
        }

        // Converts at 100,000 HIMETRIC per metre, rounded to nearest, and the long literal keeps
        // size * 100_000 from overflowing int. At 39370 units per metre, 3937 units give
        // (393,700,000 + 19685) / 39370 = 10000, which is 100 mm. A resolution of 0 at this point
        // throws ArithmeticException.
        hmd = (size * 100_000L + resolution / 2) / resolution;
        return (int)hmd;
    }
}
