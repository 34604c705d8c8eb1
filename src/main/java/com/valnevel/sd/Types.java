/*
 * Defines the unit codes, the bit-flag value types and the stroke selection used by the signature
 * accessors and the iterator. unit_t and value_t each carry an int code and offer a static lookup
 * from that code back to the constant. The lookup returns u_unknown or null when nothing matches.
 */
package com.valnevel.sd;

public class Types
{
    /**
     * Unit class
     */
    public static class Unit
    {
        public unit_t u;
        public int res;
        public int max;
        public int min;
    }

    /**
     * Unit types.
     */
    public enum unit_t
    {
        u_unknown(0),
        u_inch(1),
        u_metre(2),
        u_circle(3),
        u_second(4);

        private int m_value;

        unit_t(int value)
        {
            m_value = value;
        }

        /**
         * Maps a stored int code back to the enum. 0 and any code outside 1..4 give u_unknown,
         * which sigdim2himetric turns into a size of 0.
         */
        public static unit_t getUnit(int unit)
        {
            unit_t unitRes = unit_t.u_unknown;
            switch (unit)
            {
                case 1:
                    unitRes = unit_t.u_inch;
                    break;
                case 2:
                    unitRes = unit_t.u_metre;
                    break;
                case 3:
                    unitRes = unit_t.u_circle;
                    break;
                case 4:
                    unitRes = unit_t.u_second;
                    break;
            }
            return unitRes;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Data Type values
     */
    public enum value_t
    {
        /**
         * Each constant is one bit, so a set of types fits in one int bitmap; for example, v_xpos
         * | v_ypos = 12.
         */
        v_stro(1 << 0),
        v_bttn(1 << 1),
        v_xpos(1 << 2),
        v_ypos(1 << 3),
        v_time(1 << 4),
        v_pres(1 << 5),
        v_tilt(1 << 6),
        v_twis(1 << 7),
        v_orie(1 << 8);

        private int m_value;

        value_t(int value)
        {
            m_value = value;
        }

        /**
         * Matches single-bit masks only. A combined mask such as 12, or any bit above 1 << 8,
         * returns null, and SigIter stops its bit scan at the first such null.
         */
        public static value_t getType(int mask)
        {
            value_t type = null;
            switch (mask)
            {
                case 1 << 0:
                    type = v_stro;
                    break;
                case 1 << 1:
                    type = v_bttn;
                    break;
                case 1 << 2:
                    type = v_xpos;
                    break;
                case 1 << 3:
                    type = v_ypos;
                    break;
                case 1 << 4:
                    type = v_time;
                    break;
                case 1 << 5:
                    type = v_pres;
                    break;
                case 1 << 6:
                    type = v_tilt;
                    break;
                case 1 << 7:
                    type = v_twis;
                    break;
                case 1 << 8:
                    type = v_orie;
                    break;
            }
            return type;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Stroke type
     */
    public enum stroke_t
    {
        /**
         * s_all visits every sample. s_down makes SigIter skip samples where the pen is not down,
         * and it needs the stroke stream to do so.
         */
        s_all,
        s_down
    }
}
