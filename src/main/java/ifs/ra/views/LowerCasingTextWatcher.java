/*
 * Lower-cases ASCII capitals after each edit by replacing each match in place in the edited text.
 */
package ifs.ra.views;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text watcher that converts upper case letters to lower case
 */
public class LowerCasingTextWatcher implements TextWatcher {

    public static final Pattern UPPER_CASE_REGEX = Pattern.compile("[A-Z]");

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(final Editable s) {
        final Matcher matcher = UPPER_CASE_REGEX.matcher(s);
        // Each replacement has the same length as the letter it replaces, so the positions of
        // later matches stay valid while the loop goes on.
        while (matcher.find()) {
            final CharSequence upperCaseLetter = s.subSequence(matcher.start(), matcher.end());
            // This edit runs inside afterTextChanged and changes the same Editable.
            s.replace(matcher.start(), matcher.end(), upperCaseLetter.toString().toLowerCase());
        }
    }
}
