/*
 * Shows a dialog with a DatePicker preset from the caller's YEAR, MONTH and DAY extras and returns
 * the date the user picks. Accept sends the picker's year, month and day back under the same keys
 * with RESULT_OK, and close returns RESULT_CANCELED with empty extras. Month values pass straight
 * to and from DatePicker, which numbers months from 0, so callers exchange zero-based months.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;

public class SelectYear extends BaseActivity implements View.OnClickListener {
    private ImageView btnaceptar, btnCloseDialog;
    /**
     * The date read from the launching intent, used only to initialise the picker.
     */
    private Integer yearsel, monthsel, day;
    private DatePicker datePicker;
    private RelativeLayout clDialogTitlebar;
    private TextView tvDialogTitle;

    private final DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view,
                                  int mYear,
                                  int mMonth,
                                  int mDay)
        {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android accepts window features only before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.selectyear);

        // getViews runs first because getBundle initialises datePicker.
        getViews();
        getBundle();

        setBrandColor();
    }

    private void getViews() {
        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnaceptar = findViewById(R.id.btnaceptar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        btnCloseDialog.setOnClickListener(this);

        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        datePicker = findViewById(R.id.datePicker);
        btnaceptar = findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);
    }

    private void setBrandColor(){
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        // The close icon is tinted with the text colour so it shows against the brand-colour
        // background set just above, matching the title text.
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        // getInt reads a missing key as 0.
        this.yearsel = bundle.getInt("YEAR");
        this.monthsel = bundle.getInt("MONTH");
        this.day = bundle.getInt("DAY");
        if (this.day == null)
            this.day = 1;
        // init both sets the shown date and attaches the listener; DatePicker expects a month from
        // 0 to 11, so MONTH 0 shows January.
        datePicker.init(this.yearsel, this.monthsel, this.day, dateSetListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCloseDialog:
                Bundle bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_CANCELED, mIntent);
                finish();
                break;
            case R.id.btnaceptar:
                bundle = new Bundle();
                // Values are read from the picker at accept time, so the result holds whatever
                // date the user scrolled to; the month stays zero-based, so March returns 2.
                bundle.putInt("YEAR", this.datePicker.getYear());
                bundle.putInt("MONTH", this.datePicker.getMonth());
                bundle.putInt("DAY", this.datePicker.getDayOfMonth());

                mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
                break;


            default:
                break;
        }
    }
}
