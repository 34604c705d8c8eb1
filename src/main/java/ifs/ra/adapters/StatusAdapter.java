/*
 * The closed spinner ignores its position and always shows every ticked status. Dropdown rows bind
 * a check box to their Status. A tick writes selected back into that Status, redraws, and passes
 * the ticked values to ExScheduler.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.activities.ExScheduler;
import ifs.ra.obj.Status;

/**
 * Multiple choice spinner of the workfile statuses of ExScheduler's filter. Each dropdown row has
 * a check box; ticking or unticking one marks the status and runs the search again with the values
 * of the ticked statuses, e.g. "2, 3, 4, 6". The closed spinner lists the ticked descriptions.
 */
public class StatusAdapter extends ArrayAdapter<Status> {

    public StatusAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(R.layout.listitem_simple_nobackground, parent, false);
        }
        TextView tv = (TextView) item.findViewById(R.id.tvName);
        StringBuilder text = new StringBuilder();
        // With nothing ticked the closed spinner shows an empty text.
        for (int i = 0; i < getCount(); i++) {
            Status s = getItem(i);
            if (s.getSelected() == 1) {
                if (text.length() > 0) text.append(", ");
                text.append(s.getDescription());
            }
        }
        tv.setText(text.toString());
        return item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(R.layout.listitem_status, parent, false);
        }
        final Status status = getItem(position);
        CheckBox cbStatus = (CheckBox) item.findViewById(R.id.cbStatus);
        // A recycled row still carries the listener of the status it showed before, and setChecked
        // below would fire it. That would flip the old status and run a search, so the listener is
        // removed first.
        cbStatus.setOnCheckedChangeListener(null);
        cbStatus.setText(status.getDescription());
        cbStatus.setChecked(status.getSelected() == 1);
        cbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // selected uses 1 for ticked and 0 for not, matching the == 1 checks elsewhere.
                status.setSelected(isChecked ? 1 : 0);
                // This redraws the closed spinner so its text lists the new set of ticked
                // descriptions.
                notifyDataSetChanged();
                // The search only runs when the adapter was built with an ExScheduler context;
                // otherwise a tick only changes the marks.
                if (getContext() instanceof ExScheduler) {
                    ((ExScheduler) getContext()).doSearchForStatus(getSelectedValues());
                }
            }
        });
        return item;
    }

    /**
     * The values of the ticked statuses, in list order, joined by ", ".
     */
    private String getSelectedValues() {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            Status s = getItem(i);
            if (s.getSelected() == 1) {
                // The separator goes before every value but the first, so ticked values 2, 3 and 6
                // give "2, 3, 6".
                if (values.length() > 0) values.append(", ");
                values.append(s.getValue());
            }
        }
        return values.toString();
    }
}
