/*
 * Array adapter that shows each integer as a numbered circle and lets the user pick one. The item
 * equal to seleccionat is drawn in the brand colour and every other one in grey. When editable,
 * tapping a cell sends the cell's text and questionPosition to the hosting MainActivity, choosing
 * the callback by type; the adapter never changes seleccionat itself.
 */
package ifs.polls.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ifs.polls.R;
import ifs.polls.utils.Theme;
import ifs.polls.views.SquareRelativeLayout;
import ifs.polls.views.activities.MainActivity;

public class NumberAdapter extends ArrayAdapter<Integer> {
    private int questionPosition = 0;
    /**
     * 0 routes taps to setAnswerLinearRadioButtonQuestions and 1 to setAnswerLinearRadioButton;
     * any other value makes taps do nothing.
     */
    private int type = 0;
    private int column;
    private boolean editable;

    /**
     * Holds an item value, not a position; -1 matches nothing unless the list contains -1.
     */
    int seleccionat = -1;

    Context context;

    public NumberAdapter(Context context) {
        super(context, R.layout.listitem_listnumber_question);
        this.context = context;
        this.column = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int poll_item = getItem(position);

        LayoutInflater infalInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on every call and convertView is ignored, so each cell gets its
        // own listener and drawables.
        View vi = infalInflater.inflate(R.layout.listitem_listnumber_question, null);

        final TextView poll_answer = (TextView) vi.findViewById(R.id.tvListNumber);

        poll_answer.setText(String.valueOf(poll_item));

        SquareRelativeLayout sq_layout = (SquareRelativeLayout) vi.findViewById(R.id.linearListNumber);

        if (isEditable()) {

            // Taps cast the context to MainActivity, so an editable adapter must be built with
            // that activity.
            sq_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getType() == 0) {
                        ((MainActivity) context).setAnswerLinearRadioButtonQuestions(getQuestionPosition(), poll_answer.getText().toString());
                    } else if (getType() == 1) {
                        ((MainActivity) context).setAnswerLinearRadioButton(getQuestionPosition(), poll_answer.getText().toString());
                    }
                }
            });
        }

        // The grey circle is the default background, replaced below when this item is the selected
        // one.
        Drawable drawableDisabled = ContextCompat.getDrawable(context, R.drawable.empty_circle);
        drawableDisabled.setColorFilter(ContextCompat.getColor(context, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);
        drawableDisabled.mutate();
        poll_answer.setBackgroundDrawable(drawableDisabled);
        poll_answer.setTextColor(Color.parseColor("#707070"));


        // Compares values: with items 1 to 10 and seleccionat 3, only the cell showing 3 turns
        // brand coloured.
        if (getSeleccionat() == poll_item) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.empty_circle);
            drawable.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            drawable.mutate();
            poll_answer.setBackgroundDrawable(drawable);
            poll_answer.setTextColor(Theme.getBrandColor());

        } else {
            poll_answer.setBackgroundDrawable(drawableDisabled);
            poll_answer.setTextColor(Color.parseColor("#707070"));
        }


        return vi;
    }

    public int getQuestionPosition() {
        return questionPosition;
    }

    public int getSeleccionat() {
        return seleccionat;
    }

    public int getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setQuestionPosition(int questionPosition) {
        this.questionPosition = questionPosition;
    }

    public void setSeleccionat(int seleccionat) {
        this.seleccionat = seleccionat;
    }

    public void setType(int type) {
        this.type = type;
    }
}
