/*
 * Builds a new row view on every getView call, ignoring convertView, by inflating the layout for
 * the question's answer type, filling it from the question's saved answer values and attaching
 * listeners that pass each change to the activity with the row's position. The editable flag
 * decides whether inputs are enabled and whether click listeners are attached at all. Clicks do
 * not redraw the row: the radio and checkbox icons show a new state only once the row is built
 * again from updated values.
 */
package ifs.polls.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hsalf.smilerating.SmileRating;

import ifs.polls.R;
import ifs.polls.models.WfPollAnswer;
import ifs.polls.models.WfPollAnswerValue;
import ifs.polls.models.WfPollQuestion;
import ifs.polls.utils.Theme;
import ifs.polls.views.activities.MainActivity;

import java.util.ArrayList;

/**
 * Rows of a poll shown as a list (poll type 0): each question with the layout of its answer type
 * (1 text, 2 single choice, 3 multiple choice, 4 spinner, 5 linear scale, 6 smileys). Answers go
 * to MainActivity by row position; the context must be a MainActivity.
 */
public class PollQuestionAdapter extends ArrayAdapter<WfPollQuestion> {
    /**
     * False by default, so rows are read-only until setEditable(true); rows already built keep the
     * state they were built with.
     */
    private boolean editable;

    /**
     * Cast to MainActivity for each row, so an adapter made with another context fails with
     * ClassCastException on the first getView.
     */
    Context context;

    public PollQuestionAdapter(Context context) {
        // The layout passed here is never shown, since getView inflates its own per answer type.
        super(context, R.layout.listitem_title);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WfPollQuestion qe = getItem(position);
        // Cast once per row so the listeners below can report to the activity.
        final MainActivity activity = (MainActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Saved answers of this question; text, spinner, smiley and scale rows read only the first
        // entry.
        final ArrayList<WfPollAnswerValue> values = qe.getAnswerValue();
        View vi;
        TextView question;
        TextView mandatory;

        if (qe.getAnswerType() == 1) {     // TEXT
            vi = inflater.inflate(R.layout.listitem_edittext_question, parent, false);
            question = (TextView) vi.findViewById(R.id.poll_question1);
            mandatory = (TextView) vi.findViewById(R.id.poll_mandatory4);

            EditText edt = (EditText) vi.findViewById(R.id.editTextQuestion);
            // With no saved value the field starts empty.
            if (values.size() > 0) {
                edt.setText(values.get(0).getAnswerValueText());
            }
            edt.setEnabled(isEditable());
            // Attached after setText, so filling in the saved text is not reported back as an
            // edit; each later keystroke reports the whole text.
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    activity.setAnswerEditText(position, s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ImageView btnspeak = (ImageView) vi.findViewById(R.id.btnspeak);
            Theme.setImageViewEnabled(context, btnspeak, isEditable());
            // Read-only rows leave the button tinted disabled and without a listener.
            if (isEditable()) {
                btnspeak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MainActivity.onActivityResult takes the row from this extra
                        activity.getIntent().putExtra("position", position);
                        activity.showSpeak();
                    }
                });
            }
        } else if (qe.getAnswerType() == 4) {     // SPINNER
            vi = inflater.inflate(R.layout.listitem_spinner_question, parent, false);
            question = (TextView) vi.findViewById(R.id.poll_question4);
            mandatory = (TextView) vi.findViewById(R.id.poll_mandatory2);

            // First entry is the prompt, so spinner index n is answer n - 1
            ArrayList<String> items = new ArrayList<>();
            items.add(context.getString(R.string.spinner_polls));
            int selection = 0;
            for (int j = 0; j < qe.getAnswers().size(); j++) {
                items.add(qe.getAnswers().get(j).getAnswerText());
                // Matched by answer id: with answers A, B, C and a saved id of B, j is 1 and the
                // spinner selects entry 2; with no match it stays on the prompt.
                if (values.size() > 0 && qe.getAnswers().get(j).getId().equals(values.get(0).getWfPollAnswerId())) {
                    selection = j + 1;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_text, items);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            Spinner spinner = (Spinner) vi.findViewById(R.id.spinner);
            spinner.setAdapter(adapter);
            spinner.setSelection(selection);
            // A disabled spinner still shows the saved choice.
            spinner.setEnabled(isEditable());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> p, View view, int item, long id) {
                    // Entry 0 is the prompt and clears the answer; entry 2 saves the id of answer
                    // 1.
                    if (item > 0) {
                        activity.setAnswerSpinner(position, qe.getAnswers().get(item - 1).getId());
                    } else {
                        activity.deleteAnswerSpinner(position);
                    }
                }

                public void onNothingSelected(AdapterView<?> p) {
                }
            });
        } else if (qe.getAnswerType() == 6) {     // IMAGE
            vi = inflater.inflate(R.layout.listitem_images_question, parent, false);
            question = (TextView) vi.findViewById(R.id.poll_question6);
            mandatory = (TextView) vi.findViewById(R.id.poll_mandatory3);

            SmileRating smileRating = (SmileRating) vi.findViewById(R.id.smile_rating);
            smileRating.setNameForSmile(0, context.getString(R.string.terrible));
            smileRating.setNameForSmile(1, context.getString(R.string.bad));
            smileRating.setNameForSmile(2, context.getString(R.string.okay));
            smileRating.setNameForSmile(3, context.getString(R.string.good));
            smileRating.setNameForSmile(4, context.getString(R.string.great));
            // stored "1".."5" is smiley 0..4
            if (values.size() > 0) {
                // The saved text must be an integer string, or parseInt throws
                // NumberFormatException.
                smileRating.setSelectedSmile(Integer.parseInt(values.get(0).getAnswerValueText()) - 1);
            }
            smileRating.setEnabled(isEditable());
            smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
                @Override
                public void onSmileySelected(int smiley, boolean reselected) {
                    // Stored back 1-based, so smiley 2 is saved as "3".
                    activity.setAnswerImageQuestions(position, String.valueOf(smiley + 1));
                }
            });
        } else {     // RADIOBUTTON, MULTIPLE, LINEAR
            vi = inflater.inflate(R.layout.listitem_title, parent, false);
            question = (TextView) vi.findViewById(R.id.poll_question);
            mandatory = (TextView) vi.findViewById(R.id.poll_mandatory);
            TextView multiple_answers = (TextView) vi.findViewById(R.id.multiple_answers);
            // The multiple-answers hint shows only for type 3, though the same layout serves types
            // 2 and 5.
            multiple_answers.setVisibility(qe.getAnswerType() == 3 ? View.VISIBLE : View.GONE);
            multiple_answers.setText(R.string.title_multiple_answers);
            // a list inside a list row shows one line only: the choices go in llAnswers
            ((ListView) vi.findViewById(R.id.ListViewQuestions)).setVisibility(View.GONE);

            if (qe.getAnswerType() == 5) {
                GridView grv = (GridView) vi.findViewById(R.id.gridView1);
                // One column per value: min 1 and max 5 give five columns holding 1 to 5.
                grv.setNumColumns(qe.getIntMax() - qe.getIntMin() + 1);
                NumberAdapter numberAdapter = new NumberAdapter(context);
                numberAdapter.setEditable(isEditable());
                numberAdapter.setQuestionPosition(position);
                numberAdapter.setType(0);
                for (int k = qe.getIntMin(); k <= qe.getIntMax(); k++) {
                    numberAdapter.add(k);
                }
                if (values.size() > 0) {
                    // The saved text is the chosen number itself, not an index into the grid.
                    numberAdapter.setSeleccionat(Integer.parseInt(values.get(0).getAnswerValueText()));
                }
                grv.setAdapter(numberAdapter);
            } else {
                ((LinearLayout) vi.findViewById(R.id.linearContentHorizontal)).setVisibility(View.GONE);
                LinearLayout llAnswers = (LinearLayout) vi.findViewById(R.id.llAnswers);
                // The row layout is freshly inflated, so llAnswers starts empty and gets exactly
                // one view per answer.
                for (final WfPollAnswer answer : qe.getAnswers()) {
                    llAnswers.addView(getAnswerView(inflater, llAnswers, activity, position, qe, answer));
                }
            }
        }

        question.setText(qe.getQuestion());
        mandatory.setText(R.string.question_mandatory);
        // INVISIBLE rather than GONE keeps the marker's space, so optional questions keep the same
        // layout.
        mandatory.setVisibility(qe.getMandatory() == 1 ? View.VISIBLE : View.INVISIBLE);
        // marked by the accept button when left unanswered
        if (qe.getNotAnswered()) {
            // The red applies only to this new row view; once the flag clears, the next build
            // shows the layout's default colour.
            mandatory.setTextColor(Color.parseColor("#f44336"));
        }
        return vi;
    }

    /**
     * One choice of a single (radio) or multiple (checkbox) choice question.
     */
    private View getAnswerView(LayoutInflater inflater, ViewGroup parent, final MainActivity activity,
                               final int position, WfPollQuestion qe, final WfPollAnswer answer) {
        // Type 2 gets radio layouts; any other type that reaches here, such as 3, gets checkboxes.
        final boolean radio = qe.getAnswerType() == 2;
        View row = inflater.inflate(radio ? R.layout.listitem_radiobutton_question : R.layout.listitem_checkbox_question, parent, false);
        TextView text = (TextView) row.findViewById(radio ? R.id.tvRadioButton : R.id.tvCheckBox);
        text.setText(answer.getAnswerText());
        ImageView icon = (ImageView) row.findViewById(radio ? R.id.radioButton : R.id.checkBox);

        boolean checked = false;
        // Checked when any saved value carries this answer's id.
        for (int i = 0; i < qe.getAnswerValue().size(); i++) {
            if (answer.getId().equals(qe.getAnswerValue().get(i).getWfPollAnswerId())) {
                checked = true;
            }
        }
        if (radio) {
            icon.setImageResource(checked ? R.drawable.radio_on : R.drawable.radio_off);
        } else {
            icon.setImageResource(checked ? R.drawable.checkbox_checked : R.drawable.checkbox);
        }
        // The tint follows the checked state, not the editable flag.
        Theme.setImageViewEnabled(context, icon, checked);

        // Read-only rows attach no listener, so taps on the icon do nothing.
        if (isEditable()) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (radio) {
                        // Only the row position and answer id are passed; the activity keeps the
                        // choice.
                        activity.setAnswerRadioButtonQuestions(position, answer.getId());
                    } else {
                        activity.setAnswerCheckBoxQuestions(position, answer.getId());
                    }
                }
            });
        }
        return row;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Takes effect for rows built after the call; notifyDataSetChanged rebuilds the visible ones.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
