/*
 * Asks the user for a date, either by a one-tap shortcut of 1, 3, 6 or 12 months from today or
 * through a DateSelector screen. Either route stores the date in fecha and returns it at once. The
 * caller's pos, tipo, action_pos and action_id extras are sent back unchanged with the date, so
 * the caller can match the answer to its request. A shared flag in Globals keeps a second selector
 * from opening until the first one answers. Closing returns RESULT_CANCELED with no data.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.Calendar;
import java.util.Date;

public class NegociacionFecha extends BaseActivity implements View.OnClickListener {

    private ImageView btnCloseDialog;
    private TextView tv1Mes, tv3Meses, tv6Meses, tv12Meses;
    private EditText etFecha;

    private ImageView btnaceptar;
    private TextView tvDialogTitle;
    private RelativeLayout clDialogTitlebar;

    /**
     * tipo, pos, action_pos and action_id are not used here beyond being echoed back by saveFecha.
     */
    private String sFechaAviso = "";
    private int tipo = 0;
    private String fecha = "";
    private int pos = 0;
    private Boolean editable = true;
    private int action_pos = 0;
    private Integer action_id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.negociacion_fecha);
        // Globals.init runs before getViews, whose date field handler reads
        // Globals.CODE_DATE_SELECTOR_FLAG.
        Globals.init(this);
        // getViews must run first because getBundle writes the incoming date into etFecha.
        getViews();
        getBundle();

        tvDialogTitle.setText(getString(R.string.title_negociacion_fecha));

    }

    private void getBundle() {
        Bundle b = getIntent().getExtras();
        tipo = b.getInt("tipo");
        pos = b.getInt("pos");
        fecha = b.getString("fecha");
        editable = b.getBoolean("editable");
        action_id = b.getInt("action_id");
        action_pos = b.getInt("action_pos");

        // A null or empty incoming date leaves the field blank, but fecha keeps that value and is
        // returned as-is if the user accepts without choosing.
        if (fecha != null && !fecha.equalsIgnoreCase("")) {
            etFecha.setText(Utils.getDateTimeFormat(fecha, this));
        }

    }

    private void getViews() {
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);

        clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);

        btnCloseDialog.setOnClickListener(this);
        btnaceptar.setOnClickListener(this);

        Theme.setImageViewEnabled(this, btnaceptar, true);

        ImageView imageView = (ImageView) findViewById(R.id.btnlogo);

        tv1Mes = (TextView) findViewById(R.id.tv1Mes);
        tv1Mes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRadioButtons();
                // The selected radio icon is set, but addMonth finishes the activity straight
                // away.
                selectRadioButton(tv1Mes);
                addMonth(1);
            }
        });

        tv3Meses = (TextView) findViewById(R.id.tv3Meses);
        tv3Meses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRadioButtons();
                selectRadioButton(tv3Meses);
                addMonth(3);
            }
        });

        tv6Meses = (TextView) findViewById(R.id.tv6Meses);
        tv6Meses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRadioButtons();
                selectRadioButton(tv6Meses);
                addMonth(6);
            }
        });

        tv12Meses = (TextView) findViewById(R.id.tv12Meses);
        tv12Meses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRadioButtons();
                selectRadioButton(tv12Meses);
                addMonth(12);
            }
        });

        etFecha = (EditText) findViewById(R.id.etFecha);
        etFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before starting the selector blocks repeated taps;
                // onActivityResult sets it back to true on any reply.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(NegociacionFecha.this
                            , DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", fecha);
                    bundle.putString("title", (NegociacionFecha.this).getString(R.string.title_negociacion_fecha));
                    // The code 41 and the editable flag are passed through for DateSelector to
                    // use.
                    bundle.putInt("code", 41);
                    bundle.putBoolean("editable", editable);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });

        // Starts all four shortcut options in the unselected state.
        ResetRadioButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCloseDialog) {
            Bundle b = new Bundle();
            Intent data = new Intent();
            data.putExtras(b);
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        } else if (id == R.id.btnaceptar) {
            saveFecha();
        }
    }

    /**
     * Returns RESULT_OK with the current fecha and the echoed request extras, then closes; the
     * empty Bundle merged in adds nothing.
     */
    private void saveFecha() {
        Bundle b = new Bundle();
        Intent data = new Intent();
        data.putExtra("pos", pos);
        data.putExtra("fecha", fecha);
        data.putExtra("tipo", tipo);
        data.putExtra("action_pos", action_pos);
        data.putExtra("action_id", action_id);
        data.putExtras(b);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setBrandColor();
    }

    private void setBrandColor() {
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor());

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());

        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

    }

    /**
     * Shows every shortcut as unselected in the brand color.
     */
    private void ResetRadioButtons() {
        changeTextViewDrawableColor(tv1Mes, Theme.getBrandColor());
        changeTextViewDrawableColor(tv3Meses, Theme.getBrandColor());
        changeTextViewDrawableColor(tv6Meses, Theme.getBrandColor());
        changeTextViewDrawableColor(tv12Meses, Theme.getBrandColor());

    }

    private void changeTextViewDrawableColor(TextView view, int color) {
        // Replaces the left drawable with radio_off whatever drawable was set before, then tints
        // it with the given color.
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        Drawable drawable = view.getCompoundDrawables()[0];
        if (drawable != null) drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void selectRadioButton(TextView view) {
        int color = Theme.getBrandColor();
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
        view.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Adds months to today's date with Calendar, which clamps the day to the target month's
     * length: 31 January plus 1 month gives the last day of February. The zero-based month is
     * passed on as-is, the same convention onActivityResult uses.
     */
    private void addMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The result is returned immediately; the date field is not updated first.
        fecha = Utils.parseCalendarEditText(day, month, year);
        saveFecha();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Globals.CODE_DATE_SELECTOR) {
            // The flag is restored before any other check, so the selector can be reopened even
            // after a cancel or a read-only reply.
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            // In read-only mode the selected date is ignored and nothing is returned.
            if (editable == false) return;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        String ffecha = b.getString("fecha");
                        Date date = Utils.geDateFromString(ffecha);
                        // The day is taken by formatting the Date with the "dd" pattern and
                        // parsing it back to an int.
                        int dayofmonth = Integer.parseInt((String) DateFormat.format("dd", date));
                        // checkDateValidityLater receives a four-digit year and a one-based month.
                        // When it returns false, the date is shown, stored and returned. Otherwise
                        // a message is shown and the dialog stays open.
                        if (!Utils.checkDateValidityLater(date.getYear() + 1900, date.getMonth() + 1, dayofmonth)) {
                            // Date.getMonth is zero-based and passed as-is, matching addMonth; the
                            // year offset 1900 converts Date's year to a calendar year.
                            fecha = Utils.parseCalendarEditText(dayofmonth, date.getMonth(), date.getYear() + 1900);
                            etFecha.setText(Utils.getDateTimeFormat(fecha, this));
                            etFecha.clearFocus();
                            saveFecha();
                        } else {
                            // The dialog stays open after this message so the user can choose
                            // another date.
                            String title_fecha_inferior_actual = NegociacionFecha.this.getString(R.string.title_fecha_inferior_actual);
                            String title_ok = NegociacionFecha.this.getString(R.string.title_ok);
                            Utils.showMessage(title_fecha_inferior_actual, title_ok, NegociacionFecha.this);
                        }
                    }
                }
            }
        }
    }
}
