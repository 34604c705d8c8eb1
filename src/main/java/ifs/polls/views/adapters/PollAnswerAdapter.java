/*
 * Array adapter that renders poll answers either as radio rows or as checkbox rows, picked by
 * type. Radio mode marks the answer whose id equals seleccionat; checkbox mode marks every answer
 * whose id appears in the stored answer-value list. When editable, tapping the icon passes
 * questionPosition and the answer id to the hosting MainActivity, which owns the choice; the
 * adapter only reflects the state it is given through its setters.
 */
package ifs.polls.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.polls.R;
import ifs.polls.models.WfPollAnswer;
import ifs.polls.models.WfPollAnswerValue;
import ifs.polls.utils.Theme;
import ifs.polls.views.activities.MainActivity;

import java.util.ArrayList;

public class PollAnswerAdapter extends ArrayAdapter<WfPollAnswer> {
    private int questionPosition = 0;
    // Type 0 RadioButton
    // Type 1 CheckBox
    private int type = 0;
    private boolean editable;

    /**
     * Stores an answer id, compared only in radio mode; 0 is the default.
     */
    int seleccionat = 0;
    /**
     * Saved answer values for checkbox mode, matched against answers by their WfPollAnswerId.
     */
    ArrayList<WfPollAnswerValue> llista_answers = new ArrayList<>();

    Context context;

    public PollAnswerAdapter(Context context) {
        super(context, R.layout.listitem_listnumber_question);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WfPollAnswer poll_item = getItem(position);

        LayoutInflater infalInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both known types inflate a new view; for any other type the view passed in is returned
        // unchanged.
        View vi = convertView;
        if (getType() == 0) {
            vi = infalInflater.inflate(R.layout.listitem_radiobutton_question, null);
            TextView tvListItem = (TextView) vi.findViewById(R.id.tvRadioButton);
            tvListItem.setText(poll_item.getAnswerText());
            final ImageView radioButton = (ImageView) vi.findViewById(R.id.radioButton);
            final RelativeLayout rlRadioButton = (RelativeLayout) vi.findViewById(R.id.rl_radiobutton);

            if (isEditable()) {
                // Only the icon is clickable, not the row's text or its container.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).setAnswerRadioButton(getQuestionPosition(),
                                poll_item.getId());
                    }
                });

            }

            Theme.setImageViewEnabled(context, radioButton, false);

            // Radio state comes from the id: with seleccionat 12, only the answer with id 12 shows
            // radio_on and the enabled look.
            if (getSeleccionat() == poll_item.getId()) {
                radioButton.setImageResource(R.drawable.radio_on);
                Theme.setImageViewEnabled(context, radioButton, true);
            } else {
                radioButton.setImageResource(R.drawable.radio_off);
                Theme.setImageViewEnabled(context, radioButton, false);
            }

        } else if (getType() == 1) {
            vi = infalInflater.inflate(R.layout.listitem_checkbox_question, null);
            TextView tvListItem = (TextView) vi.findViewById(R.id.tvCheckBox);
            tvListItem.setText(poll_item.getAnswerText());
            final ImageView checkBox = (ImageView) vi.findViewById(R.id.checkBox);
            final RelativeLayout rlCheckBox = (RelativeLayout) vi.findViewById(R.id.rl_checkbox);

            if (isEditable()) {
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ((MainActivity) context).setAnswerCheckBox(getQuestionPosition(), poll_item.getId());
                    }
                });

            }

            // Each checkbox starts unchecked and disabled, so a row ends up checked only if the
            // loop finds its id.
            checkBox.setImageResource(R.drawable.checkbox);
            Theme.setImageViewEnabled(context, checkBox, false);
            // Mirem les respostes que hi ha guardades
            for (int i = 0; i < getLlistaAnswers().size(); i++) {
                // Ids are compared with equals; several saved values for the same answer just set
                // the checked state again.
                if (poll_item.getId().equals(getLlistaAnswers().get(i).getWfPollAnswerId())) {
                    checkBox.setImageResource(R.drawable.checkbox_checked);
                    Theme.setImageViewEnabled(context, checkBox, true);
                }
            }

        }

        return vi;
    }

    /**
     * Returns the held list itself, so changes made by callers show up on the next getView.
     */
    public ArrayList<WfPollAnswerValue> getLlistaAnswers() {
        return llista_answers;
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

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setLlistaAnswers(ArrayList<WfPollAnswerValue> llista_answers) {
        this.llista_answers = llista_answers;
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
