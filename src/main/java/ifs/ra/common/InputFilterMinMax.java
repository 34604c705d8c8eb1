package ifs.ra.common;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int _min, int _max) {

        min = _min;
        max = _max;
    }

    public InputFilterMinMax(String _min, String _max) {

        min = Integer.parseInt(_min);
        max = Integer.parseInt(_max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {

            // Source replaces the part of dest between dstart and dend. With max 100, "10"
            // plus "5" gives 105 and is refused. Text outside the int range throws and is also
            // refused.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString());
            if(isInRange(min, max, input) || canReachRange(min, max, input)) return null;

        } catch (NumberFormatException nfe) { }

        return "";
    }

    private boolean isInRange(int a, int b, int c) {

        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    // A non-negative value below the lower bound is kept while appending digits can still bring it into range.
    private boolean canReachRange(int a, int b, int c) {

        long lower = Math.min(a, b), upper = Math.max(a, b);
        if (c < 0 || c >= lower) return false;
        for (long p = 10; c * p <= upper; p *= 10) {
            if ((c + 1) * p > lower) return true;
        }
        return false;
    }

}
