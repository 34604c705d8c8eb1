package com.valnevel.sd;

import com.valnevel.sd.Types.stroke_t;
import com.valnevel.sd.Types.value_t;
import com.valnevel.sd.stream.StrokeStream;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.stream.U32ArrayStream;

/**
 * Iterator class for signature data values
 */
public class SigIter
{
    private StreamStore store;
    private U32ArrayStream data[];
    private StrokeStream stroData;
    private stroke_t stroke;
    private value_t [] value;
    /**
     * Current sample position, running from 0 up to num.
     */
    private int index;
    private int num;                 //  Number of data points
    private int nValues;             //  Number of value types found
    private int values;              //  Bit map of the above

    /**
     * Constructor
     * @param store The stream storage
     */
    public SigIter(StreamStore store)
    {
        this.store = store;
        stroData = null;
    }

    /**
     * Copy constructor
     * @param si Iterator to copy
     */
    public SigIter(SigIter si)
    {
        store = si.store;
        value = si.value;
        nValues = si.nValues;
        values = si.values;
        data = si.data;
        stroData = si.stroData;
        stroke = si.stroke;
        index = si.index;
        num = si.num;
    }

    /**
     * Get column index for the value type
     * @param value Value type
     * @return Index or -1 if value type not found
     */
    public int index(value_t value)
    {
        int value_index = -1;
        {
            for (int i = 0; i < nValues; ++i)
            {
                if (this.value[i] == value)
                {
                    value_index = i;
                    break;
                }
            }
        }
        return value_index;
    }

    /**
     * Reset the iterator
     * @param stroke Stroke
     * @param v Bit map of value types
     */
    public void reset(stroke_t stroke, int v)
    {
        int i;
        int vn;
        int mask;
        value = null;
        data = null;
        nValues = 0;
        values = 0;
        num = 0;
        index = 0;
        if (v != 0)
        {
            // Determine stroke[s]
            this.stroke = stroke;
            // Stroke data is needed either to filter pen-down points or because it was requested.
            // Its bit is then cleared from v, because it has no data column of its own.
            if (stroke == stroke_t.s_down || (v & value_t.v_stro.getValue()) != 0)
            {
                stroData = store.getStream(StreamId.StreamId_sd_StroData, StrokeStream.class);
                if (stroData != null)
                {
                    values |= value_t.v_stro.getValue();
                }
                v &= ~value_t.v_stro.getValue();
            }

            if (stroke == stroke_t.s_down && stroData == null)
            {
                // Down strokes cannot be told apart without stroke data
            }
            else
            {
                // Count number of values
                for (i = vn = 0, mask = 1; i < 32; ++i, mask <<= 1)
                {
                    if ((v & mask) != 0)
                    {
                        value_t value = value_t.getType(mask);
                        if (value == null)
                        {
                            break;
                        }
                        if (SigData.value2id(value, true) != null)
                        {
                            vn++;
                        }
                    }
                }

                if (vn > 0)
                {
                    value = new value_t[vn];
                    data = new U32ArrayStream[vn];
                }
                for (i = vn = 0, mask = 1; i < 32; ++i, mask <<= 1)
                {
                    if ((v & mask) != 0)
                    {
                        value_t value = value_t.getType(mask);
                        if (value == null)
                        {
                            break;
                        }
                        // A column whose stream is absent is overwritten by the next one, because
                        // vn only advances when the stream is found. The first vn entries
                        // therefore all have data.
                        this.value[vn] = value;
                        StreamId id = SigData.value2id(value, true);
                        if (id != null)
                        {
                            this.data[vn] = store.getStream(id, U32ArrayStream.class);
                            if (this.data[vn] != null)
                            {
                                this.values |= value.getValue();
                                vn++;
                            }
                        }
                    }
                }

                //  Ensure at least one value type
                if (vn > 0)
                {
                    // The point count is taken from the first column, so all columns are assumed
                    // to have the same length.
                    num = data[0].m_vector.size();
                    nValues = vn;
                }
            }
        }
    }

    /**
     * Get the stroke ID
     * @return Stroke ID
     */
    public int strokeId()
    {
        return stroData.getValue(index);
    }

    /**
     * Find out if this data point is on the digitiser
     * @return true if the pen is down at this data point
     */
    public boolean isDown()
    {
        return stroData.isDown(index);
    }

    /**
     * Get the i'th value
     * @param i Index
     * @return Value
     */
    public int value(int i)
    {
        return data[i].getValue(index);
    }

    /**
     * Increment the iterator
     */
    public void next()
    {
        // Past the end, the index stays at num. For s_down, it skips to the next pen-down point or
        // to num.
        if (index < num)
        {
            switch (stroke)
            {
                case s_all:
                    index++;
                    break;
                case s_down:
                    do
                    {
                        index++;
                    }
                    while (index < num && !stroData.isDown(index));
                    break;

            }
        }
    }

    /**
     * Get the index of the current data point in the signature
     * @return Current index
     */
    public int idx()
    {
        return index;
    }

    /**
     * Get the number of data points available
     * @return Number
     */

    public int num()
    {
        return num;
    }

    /**
     * Set the index to zero again
     */
    public void restart()
    {
        index = 0;
    }

    /**
     * Is the iterator valid?
     * @return true if the iterator is at a valid index
     */
    public boolean valid()
    {
        return (data != null && index < num);
    }

    /**
     * Get the value types available
     * @return Bit map of the value types found
     */
    public int values()
    {
        return values;
    }

}
