/*
 * Checks the numeric input filters against keys typed one at a time into Robolectric EditText
 * fields, each set up with the same Utils calls as its screen. A helper copies one field's filters
 * onto a fresh field, because typing appends to whatever text a field already holds. The Chile
 * case changes the global country and puts it back afterwards.
 */
package ifs.ra.common;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifs.ra.Globals;
import ifs.ra.Utils;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The number filters as the screens install them, fed one key at a time. */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

    @Before
    public void setUp() {
        // Runs before each test method.
        AndroidKeyStoreStandIn.install();
    }

    /**
     * Appends one character per call, so each key goes through the field's InputFilters as its own
     * insertion, and a refused key is simply dropped. The result is the text that survived.
     * Because it appends, a second call on the same field continues the first one's text.
     */
    private static String typed(EditText field, String keys) {
        for (char key : keys.toCharArray()) field.getText().append(String.valueOf(key));
        return field.getText().toString();
    }

    private static EditText field() {
        // A field with no filters, bound to the Robolectric application context.
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void priceAndDiscountKeepTheirDecimalsAndRange() {
        // KitPrice's price field.
        EditText price = field();
        Utils.setFilter(price, new InputFilterDoubleMinMax(0.0, 99999999.99));
        Utils.setDecimalFilter(price, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        // The third decimal is refused, so "12.345" keeps only "12.34".
        assertEquals("12.34", typed(price, "12.345"));
        // A fresh field with the same filters is needed here, because typing into price again
        // would append to "12.34". The ninth integer digit is refused.
        assertEquals("99999999", typed(field(price), "999999999"));

        // Negociacion's discount field, limited to the user's maximum discount.
        EditText discount = field();
        Utils.setFilter(discount, new InputFilterDoubleMinMax(0, 20));
        Utils.setDecimalFilter(discount, 3, 2);
        // Typing "2" gives a valid value, but the next key would make 25, which is above the
        // maximum of 20, so that key is dropped.
        assertEquals("2", typed(discount, "25"));
        assertEquals("15.5", typed(field(discount), "15.5"));
    }

    @Test
    public void runningHoursKeepTheirIntegerDigits() {
        // ExLevelsFragment's running hours field, which has no range filter.
        EditText hours = field();
        Utils.setDecimalFilter(hours, 5, Globals.PRICE_DECIMAL_DIGITS);
        // The sixth integer digit is dropped, then the point and two decimals are accepted. The
        // remaining "8" is refused.
        assertEquals("12345.67", typed(hours, "123456.678"));
    }

    @Test
    public void decimalDigitsOnlyLimitsBothSidesOfThePointAndChileTakesSixDecimals() {
        // WheelData's tread depth field.
        EditText depth = field();
        Utils.setDecimalFilterOnly(depth, 3, 3);
        // The fourth integer digit is refused; with the "Only" variant there is no range filter,
        // so only the digit counts limit the input.
        assertEquals("123", typed(depth, "1234"));
        assertEquals("1.234", typed(field(depth), "1.2345"));
        // ManualKits' price field.
        EditText price = field();
        Utils.setDecimalFilterOnly(price, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        assertEquals("1234.56", typed(price, "1234.567"));

        String country = Globals.getvCountry();
        // Switching to "CL" lifts the limit of three decimals: all five decimals of "1.23456" are
        // kept.
        Globals.setvCountry(RuntimeEnvironment.getApplication(), "CL");
        try {
            EditText chile = field();
            Utils.setDecimalFilterOnly(chile, 3, 3);
            assertEquals("1.23456", typed(chile, "1.23456"));
        } finally {
            // Restored in finally so that a failed assert does not leave the global country as
            // "CL" for later tests.
            Globals.setvCountry(RuntimeEnvironment.getApplication(), country);
        }
    }

    /** A fresh field with the filters of the given one. */
    private static EditText field(EditText like) {
        EditText fresh = field();
        // Shares the same filter objects rather than rebuilding them, so the new field limits its
        // input exactly as the given one does.
        fresh.setFilters(like.getFilters());
        return fresh;
    }
}
