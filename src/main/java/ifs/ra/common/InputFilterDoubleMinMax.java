/*
 * Refuses edits to a numeric text field when the value they produce falls outside two bounds.
 * filter builds the text the edit would leave, parses it, and accepts it if isInRange passes. It
 * also accepts it if canReachRange says more digits could still bring it into range. A refused
 * deletion is undone by returning the removed text.
 */
package ifs.ra.common;

import android.text.InputFilter;
import android.text.Spanned;

import ifs.ra.Utils;

public class InputFilterDoubleMinMax implements InputFilter {

    /**
     * Bounds may come in either order, and both checks include each end.
     */
    private double min, max;

    public InputFilterDoubleMinMax(double _min, double _max) {

        min = _min;
        max = _max;
    }

    public InputFilterDoubleMinMax(String _min, String _max) {

        // Text that cannot be parsed throws NumberFormatException here.
        min = Double.parseDouble(_min);
        max = Double.parseDouble(_max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {

            String destValue = Utils.cleanStringFromCurrency(dest.toString());
            String sourceValue = Utils.cleanStringFromCurrency(source.toString());

            int len = dest.toString().length();
            int replacementLength = dend - dstart;
            // An edit that replaces all of the text is accepted without any check.
            if(replacementLength > 0 && replacementLength >= len)
                return null; //aceptamos el cambio

            //make dstart and dend moves if append characters other as number, this characters the continue after length shift
            String destWithoutNumeric = dest.toString().replaceAll("[0-9.,]", "");
            destWithoutNumeric = destWithoutNumeric.replaceAll("\\s", "");
            int idxNonnumericStart = dest.toString().indexOf(destWithoutNumeric);

            //this length numeric must be discard in place cursor
            if(idxNonnumericStart == 0 && destWithoutNumeric.length() > 0) {

                // Non-numeric characters at the front of dest move both offsets back one place,
                // whatever their count, so they index into destValue.
                if(dstart > 0) dstart = dstart - 1;
                if(dend > 0) dend = dend - 1;
            }

            if ((destValue.length() >= dstart) && (destValue.length() >= dend)) {

                if (dstart != dend) {

                    StringBuffer tempStr = new StringBuffer(destValue);
                    tempStr = tempStr.replace(dstart,dend,sourceValue);
                    destValue = tempStr.toString();
                } else {

                    StringBuffer tempStr = new StringBuffer(destValue);
                    tempStr = tempStr.insert(dstart, sourceValue);
                    destValue = tempStr.toString();
                }
            }
            else if(destValue.length() == 0) {

                // If the offsets lie past the cleaned text and that text is empty, the source
                // alone is checked.
                destValue = sourceValue;
            }

            double input = Utils.parseDouble(destValue);
            if(isInRange(min, max, input) || canReachRange(min, max, input)) return null;

            else if(source.equals("") && dest.toString().length() != 1) {

                // The increments restore dest offsets, so the returned slice is the deleted text,
                // which stays in place.
                if(idxNonnumericStart == 0 && destWithoutNumeric.length() > 0) {

                    dstart++;
                    dend++;
                }

                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException nfe) { }

        // Refusal, also reached when parsing throws NumberFormatException.
        return "";
    }

    private boolean isInRange(double a, double b, double c) {

        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    // A whole non-negative value below the lower bound is kept while appending digits can still bring it into range.
    private boolean canReachRange(double a, double b, double c) {

        double lower = Math.min(a, b), upper = Math.max(a, b);
        if (c < 0 || c >= lower || c != Math.floor(c)) return false;
        // With bounds 50 and 200, c = 5 passes at p = 10 because 60 > 50. c = 3 fails, since 40 is
        // too low and 300 exceeds 200.
        for (double p = 10; c * p <= upper; p *= 10) {
            if ((c + 1) * p > lower) return true;
        }
        return false;
    }

}
