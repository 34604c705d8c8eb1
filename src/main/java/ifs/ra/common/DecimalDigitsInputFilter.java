package ifs.ra.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import ifs.ra.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPatternDecimal;
    Pattern mPatternNumeric;
    int mDigitsBeforeZero = 0;
    int mDigitsAfterZero = 0;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {

        // Each group admits one digit fewer than its limit. With (5, 2), text that already holds
        // five integer digits or two decimals fails the match and goes through the full check
        // below. A limit below 1 makes the pattern fail to compile.
        mPatternDecimal = Pattern.compile(
                "\\d{0," + (digitsBeforeZero-1) + "}(\\.\\d{0," + (digitsAfterZero-1)
                        + "})?");
        mPatternNumeric = Pattern.compile("[0-9.,]");
        mDigitsBeforeZero = digitsBeforeZero;
        mDigitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        String deststring = dest.toString();
        int len = deststring.length();

        //Si el valor anterior está vacío
        deststring = Utils.cleanStringFromCurrency(deststring);
        // An empty text, once currency is removed, accepts the first edit unchecked.
        if (deststring.isEmpty()) return null;

        //Si se está modificando toda la cadena, no existe ningún problema
        int replacementLength = dend - dstart;

        // len is the raw length including currency, so only replacing the whole field skips the
        // checks.
        if(replacementLength > 0 && replacementLength >= len) {

            return null; //aceptamos el cambio
        }

        //Si el valor actual existe, verificamos que no se lleve el total de decimales a más de lo especificado en el constructor
        Matcher matcher = mPatternDecimal.matcher(deststring);
        if (!matcher.matches()) {

            //Ajustamos la posición final si es necesario
            dend = dend > deststring.length() ? deststring.length(): dend;

            // The indices come from the raw dest but are applied to the cleaned string, which can
            // be shorter, so both ends are clamped.
            CharSequence part1 = deststring.subSequence(0,
                    dstart > deststring.length()? deststring.length(): dstart);
            CharSequence part2 = source.subSequence(start, end);
            CharSequence part3 = deststring.subSequence(dend, deststring.length());
            CharSequence total_part = TextUtils.concat(part1, part2, part3);

            double nval = Utils.parseDouble(total_part.toString());

            if(nval > 0) {

                //Si es positivo, verificamos que no tenga más de N dígitos decimales
                String strval = String.valueOf(nval);
                try {

                    String part_decimal = strval.split("\\.")[1];
                    int neval = Integer.parseInt(part_decimal);
                    // Two decimals allow up to 99, so 12.345 gives 345 and is rejected. Any
                    // exception here, such as an exponent form from String.valueOf, leaves the
                    // edit to the steps below.
                    double neval_max = Math.pow(10, mDigitsAfterZero) - 1;
                    if(neval > neval_max) {

                        return "";
                    }
                } catch (Exception e) {}
            }

            if (nval > 0) {

                //el nuevo numero tiene menos decimales que los permitidos; se acepta si tampoco tiene más de N dígitos enteros
                return nval < Math.pow(10, mDigitsBeforeZero) ? null : "";
            }

            String destWithoutNumeric = deststring.replaceAll("[0-9.,]", "");

            // Deletions and separator inserts pass unless the field has a single character.
            if(source.toString().equalsIgnoreCase("")
                    && dest.toString().length() != 1) {

                return null;
            }

            if((source.toString().equalsIgnoreCase(".")
                    || source.toString().equalsIgnoreCase(",")) //Si solo quiere añadir un punto
                    && dest.toString().length() != 1) {

                return null;
            }

            // The remaining edits are refused only when the text holds nothing but digits and
            // separators.
            if (destWithoutNumeric.isEmpty()) { //Si solamente hay números, todos válidos

                return ""; //no puede agregar más simbolos
            }
        }

        return null; // si la procede
    }

}
