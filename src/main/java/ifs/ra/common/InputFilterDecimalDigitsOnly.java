package ifs.ra.common;

import android.text.InputFilter;
import android.text.Spanned;

import ifs.ra.Utils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterDecimalDigitsOnly implements InputFilter {

    Pattern mPatternDecimal;
    Pattern mPatternNumeric;
    private int mDigitsBeforeZero = 0;
    private int mDigitsAfterZero = 0;

    public InputFilterDecimalDigitsOnly(int digitsBeforeZero, int digitsAfterZero) {

        // Unlike DecimalDigitsInputFilter, the full digitsAfterZero count is allowed after the
        // point.
        mPatternDecimal = Pattern.compile("\\d{0,"+digitsBeforeZero+"}(\\.\\d{0,"+digitsAfterZero+"})?");
        mPatternNumeric = Pattern.compile("[0-9.,]");
        mDigitsBeforeZero = digitsBeforeZero;
        mDigitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String deststring = dest.toString();
        int len = deststring.length();

        //Si el valor anterior está vacío
        deststring = Utils.cleanStringFromCurrency(deststring);
        if (deststring.isEmpty()) return null;

        //Si se está modificando toda la cadena, no existe ningún problema
        int replacementLength = dend - dstart;
        if(replacementLength > 0 && replacementLength >= len)
            return null; //aceptamos el cambio

        //Si el valor actual existe, verificamos que no se lleve el total de decimales a más de lo especificado en el constructor
        String destWithoutNumeric = dest.toString().replaceAll("[0-9.,]", "");
        destWithoutNumeric = destWithoutNumeric.replaceAll("\\s", "");

        // indexOf of an empty string returns 0, hence the length test below. A symbol found at
        // index 0 is treated as a prefix.
        int idxNonnumericStart = dest.toString().indexOf(destWithoutNumeric);

        //this length numeric must be discard in place cursor
        if(idxNonnumericStart == 0 && destWithoutNumeric.length() > 0) {

            // The cursor indices are shifted by one to map from the raw text into the
            // currency-free value.
            if(dstart > 0) dstart = dstart - 1;
            if(dend > 0) dend = dend - 1;
        }

        String destValue = Utils.cleanStringFromCurrency(dest.toString());
        String sourceValue = Utils.cleanStringFromCurrency(source.toString());
        // The edit is spliced into the cleaned value. When the indices do not fit and the value is
        // not empty, the unedited value is tested instead.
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
        } else if(destValue.length() == 0) {

            destValue = sourceValue;
        }

        String newvalue;

        // With more than three integer digits the value is written in plain digits, without the
        // exponent String.valueOf gives from 10^7 up, and without rounding, so the pattern limits
        // both sides of the point. For example, 1234.5 stays 1234.5 and 12.345 fails with two
        // places. Shorter fields use String.valueOf, so 12 becomes 12.0.
        if (mDigitsBeforeZero > 3) {

            Double dvalue = Utils.getDoubleFormatFromString(destValue);
            BigDecimal bigDecimal = BigDecimal.valueOf(dvalue.doubleValue());
            newvalue = bigDecimal.stripTrailingZeros().toPlainString();
        } else {

            destValue = destValue.replace(",", ".");
            double nval = Utils.parseDouble(destValue);
            newvalue = String.valueOf(nval);
        }

        Matcher matcher = mPatternDecimal.matcher(newvalue);
        if (!matcher.matches()) {

            String destWithoutNumericCurrency = deststring.replaceAll("[0-9.,]", "");

            if(source.equals("") && dest.toString().length() != 1) {

                if(idxNonnumericStart == 0 && destWithoutNumeric.length() > 0) {

                    dstart++;
                    dend++;
                }

                // Returning the removed span puts it back, so a deletion that breaks the pattern
                // is cancelled. The prefix shift is undone first.
                return dest.subSequence(dstart, dend);
            }

            // Other failing edits are refused only when the text holds no symbol.
            if (destWithoutNumericCurrency.isEmpty()) { //Si solamente hay números, todos válidos

                return ""; //no puede agregar más simbolos
            }
        }

        return null;
    }

}
