// Stand-in for the range date picker (com.savvi.rangedatepicker), which no registry serves: a
// scrolling list of the months between two dates, each drawn as a grid of days. A tap selects a
// day (in RANGE mode the first and then the last day of a span) and getSelectedDates reports the
// selected days in order. Only the members the app calls.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Draws each month as a title over day cells, without the row of weekday names that the library
 * shows. The list of selected days is kept sorted in MULTIPLE mode; in RANGE mode it holds the
 * first and last day, and getSelectedDates expands them.
 */
public class CalendarPickerView extends ListView {
    public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selected = new ArrayList<>();
    private SelectionMode mode = SelectionMode.SINGLE;
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
    private Date minDate = new Date(0);
    private Date maxDate = new Date(0);

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Days from minDate (inclusive) to maxDate (exclusive) can be selected. */
    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthFormat) {
        // Nothing is checked here, unlike the library, which throws IllegalArgumentException for a
        // null date or a minDate not before maxDate. A null date throws NullPointerException, and
        // a reversed pair leaves no months and no day that can be selected.
        this.minDate = dayOf(minDate).getTime();
        this.maxDate = maxDate;
        this.monthFormat = monthFormat;
        mode = SelectionMode.SINGLE;
        selected.clear();
        months.clear();
        Calendar month = dayOf(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(new MonthAdapter());
        return new FluentInitializer();
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            selected.clear();
            invalidateViews();
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            // Extra dates are not rejected as they are in the library: in SINGLE mode the last one
            // wins, and in RANGE mode a third date starts a new span.
            for (Date date : dates) {
                select(date);
            }
            if (!selected.isEmpty()) {
                Calendar first = dayOf(selected.get(0));
                Calendar start = months.get(0);
                setSelection((first.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                        + first.get(Calendar.MONTH) - start.get(Calendar.MONTH));
            }
            return this;
        }
    }

    /** The selected days in order; in RANGE mode every day from the first to the last. */
    public List<Date> getSelectedDates() {
        List<Date> days = new ArrayList<>();
        if (mode == SelectionMode.RANGE && selected.size() == 2) {
            for (Calendar day = dayOf(selected.get(0)); !day.getTime().after(selected.get(1)); day.add(Calendar.DATE, 1)) {
                days.add(day.getTime());
            }
        } else {
            days.addAll(selected);
        }
        return days;
    }

    void select(Date date) {
        Date day = dayOf(date).getTime();
        // Dates out of range are dropped silently, where the library throws
        // IllegalArgumentException.
        if (day.before(minDate) || !day.before(maxDate)) {
            return;
        }
        switch (mode) {
            case SINGLE:
                selected.clear();
                selected.add(day);
                break;
            case MULTIPLE:
                if (!selected.remove(day)) {
                    selected.add(day);
                    Collections.sort(selected);
                }
                break;
            case RANGE:
                // A new span starts unless one day is chosen and this one is not before it.
                if (selected.size() != 1 || day.before(selected.get(0))) {
                    selected.clear();
                }
                selected.add(day);
                break;
        }
        invalidateViews();
    }

    boolean isSelectedDay(Date day) {
        if (mode == SelectionMode.RANGE && selected.size() == 2) {
            return !day.before(selected.get(0)) && !day.after(selected.get(1));
        }
        return selected.contains(day);
    }

    private static Calendar dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.month = months.get(position);
            view.invalidate();
            return view;
        }
    }

    // One month: its title over a grid of seven columns, one row a week.
    private class MonthView extends View {
        Calendar month;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width / 7 * 7);
        }

        // Column and row (after the title row) of a day of this month.
        private int column(Calendar day) {
            return (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            paint.setTextSize(cell / 3);
            paint.setColor(Color.BLACK);
            canvas.drawText(monthFormat.format(month.getTime()), getWidth() / 2f, cell * 0.6f, paint);
            Calendar day = (Calendar) month.clone();
            int row = 1;
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                float x = column(day) * cell;
                float y = row * cell;
                Date date = day.getTime();
                boolean selectable = !date.before(minDate) && date.before(maxDate);
                if (isSelectedDay(date)) {
                    paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
                    canvas.drawRect(x + 2, y + 2, x + cell - 2, y + cell - 2, paint);
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(selectable ? Color.BLACK : Color.LTGRAY);
                }
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), x + cell / 2, y + cell * 0.6f, paint);
                if (column(day) == 6) {
                    row++;
                }
                day.add(Calendar.DATE, 1);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float cell = getWidth() / 7f;
                int col = (int) (event.getX() / cell);
                int row = (int) (event.getY() / cell);
                Calendar day = (Calendar) month.clone();
                int firstColumn = column(day);
                int index = (row - 1) * 7 + col - firstColumn;
                if (row >= 1 && index >= 0 && index < month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    day.add(Calendar.DATE, index);
                    select(day.getTime());
                }
            }
            return true;
        }
    }
}
