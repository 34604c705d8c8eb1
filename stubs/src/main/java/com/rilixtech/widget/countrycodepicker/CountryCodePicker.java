// Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker), which no registry
// serves: a view that shows the selected country and its calling code, lets the user pick another
// from a list, and joins the code with the number typed in the registered text view. Numbers are
// parsed and validated with libphonenumber. Only the members the app calls.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {
    private static final PhoneNumberUtil PHONES = PhoneNumberUtil.getInstance();

    private String defaultCountry = Locale.getDefault().getCountry();
    private String selectedCountry = defaultCountry;
    private TextView phoneNumberView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(v -> pickCountry());
        showCountry();
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    public void setDefaultCountryUsingNameCode(String nameCode) {
        if (nameCode != null && PHONES.getCountryCodeForRegion(nameCode.toUpperCase(Locale.ROOT)) != 0) {
            defaultCountry = nameCode.toUpperCase(Locale.ROOT);
        }
    }

    public void resetToDefaultCountry() {
        selectCountry(defaultCountry);
    }

    /** Takes a number with its country code: selects that country and puts the rest in the text view. */
    public void setFullNumber(String fullNumber) {
        String number = fullNumber == null ? "" : fullNumber.trim();
        try {
            Phonenumber.PhoneNumber parsed = PHONES.parse(number.startsWith("+") ? number : "+" + number, selectedCountry);
            selectCountry(PHONES.getRegionCodeForCountryCode(parsed.getCountryCode()));
            number = PHONES.getNationalSignificantNumber(parsed);
        } catch (NumberParseException e) {
            // not a number with a country code: kept as typed, under the selected country
        }
        if (phoneNumberView != null) {
            phoneNumberView.setText(number);
        }
    }

    /** The country code and the typed number, digits only; empty while no number is typed. */
    public String getFullNumber() {
        String typed = phoneNumberView == null ? "" : phoneNumberView.getText().toString().replaceAll("[^0-9]", "");
        if (typed.isEmpty()) {
            return "";
        }
        return PHONES.getCountryCodeForRegion(selectedCountry) + typed;
    }

    public String getFullNumberWithPlus() {
        String full = getFullNumber();
        return full.isEmpty() ? "" : "+" + full;
    }

    public boolean isValid() {
        try {
            return PHONES.isValidNumber(PHONES.parse(getFullNumberWithPlus(), selectedCountry));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** Whether the given full number (country code first, with or without +) is the one shown. */
    public boolean sameNumbers(String number) {
        return getFullNumber().equals(number == null ? "" : number.replaceAll("[^0-9]", ""));
    }

    private void selectCountry(String region) {
        if (region != null && PHONES.getCountryCodeForRegion(region) != 0) {
            selectedCountry = region;
        }
        showCountry();
    }

    private void showCountry() {
        setText(selectedCountry + " +" + PHONES.getCountryCodeForRegion(selectedCountry));
    }

    private void pickCountry() {
        final List<String> regions = new ArrayList<>(PHONES.getSupportedRegions());
        Collections.sort(regions);
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            String region = regions.get(i);
            names[i] = new Locale("", region).getDisplayCountry() + " (+" + PHONES.getCountryCodeForRegion(region) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> selectCountry(regions.get(which)))
                .show();
    }
}
