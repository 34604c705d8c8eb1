/*
 * Loads a poll through a background sync handler, lets the user answer it on screen, and sends the
 * answers back through a second handler. onCreate copies the launch extras into fields, Globals
 * and Theme, starts SyncHandlerGetPoll and shows a progress dialog. When syncDone reports the
 * fetch, showPoll swaps in one of two layouts: a pager that shows one question at a time for type
 * 1, or a scrolling list of every question for type 0. Adapters and view listeners call the
 * setAnswer* methods with a question index, and those methods write straight into that question's
 * answer-value list. The fields questions, position, editable and the current adapters are the
 * state these paths share. Saving goes through a confirmation dialog and SyncHandlerSavePoll, then
 * back into syncDone, which shows the poll's final text and finishes with RESULT_OK.
 */
package ifs.polls.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hsalf.smilerating.SmileRating;

import ifs.polls.R;
import ifs.polls.models.WfPoll;
import ifs.polls.models.WfPollAnswer;
import ifs.polls.models.WfPollAnswerValue;
import ifs.polls.models.WfPollQuestion;
import ifs.polls.sync.SyncHandler;
import ifs.polls.sync.SyncHandlerDelegate;
import ifs.polls.sync.SyncHandlerGetPoll;
import ifs.polls.sync.SyncHandlerSavePoll;
import ifs.polls.utils.Globals;
import ifs.polls.utils.Theme;
import ifs.polls.utils.Utils;
import ifs.polls.views.adapters.NumberAdapter;
import ifs.polls.views.adapters.PollAnswerAdapter;
import ifs.polls.views.adapters.PollQuestionAdapter;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

    /**
     * Read from the "user_ID" extra and also stored through Globals; it stays "" when the activity
     * is started without extras.
     */
    String user_id="";
    Integer id=0;
    /**
     * Copied from the launch extras and passed to the fetch handler before it starts, so a missing
     * extra means the fetch runs with 0.
     */
    long workfile_id=0, brand_id=0, company_id=0;
    String validation_key = "";
    /**
     * Read with getInt in getBundle and widened to long here.
     */
    long source;
    /**
     * Question index taken from the launching intent's "position" extra when a speech result
     * arrives for a list-style poll.
     */
    int pos =0;
    /**
     * Index of the first mandatory question found unanswered by the accept button. It is reset to
     * -1 on each click, and -1 means none has been found yet.
     */
    int not_answered_position = -1;

    /**
     * Tag of the llmain root view. The value "sw600dp" selects smaller text sizes and a smaller
     * top margin for image questions.
     */
    String main_tag = "";

    private ImageView btnaceptar;
    private ImageView btnavanzar;
    private ImageView btnretroceder;
    private ListView listaquestions;
    private PollQuestionAdapter pollQuestionAdapter;
    private PollAnswerAdapter pollAnswerAdapter;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog, btnlogo;
    /**
     * Root of the view inflated for the question now shown in the pager. onActivityResult looks up
     * the edit text inside it.
     */
    private View v = null;
    private LinearLayout llContainer;
    private ProgressBar firstBar;

    /**
     * Starts as an empty poll and is replaced by the fetched poll in syncDone. The same object is
     * later handed to the save handler.
     */
    private WfPoll poll = new WfPoll();
    /**
     * Holds the same question objects as poll.getQuestions(). Answers written through this list
     * are therefore the answers inside the poll that gets saved. The setAnswer* methods index into
     * it by question position.
     */
    private ArrayList<WfPollQuestion> questions = new ArrayList<>();
    /**
     * Reassigned to the target question's own answer-value list at the start of every setAnswer*
     * call. Adding to it or removing from it changes that question directly.
     */
    private ArrayList<WfPollAnswerValue> llista_answers = new ArrayList<>();
    private ArrayList<WfPollAnswerValue> llista_valors = new ArrayList<>();


    /**
     * Receives each mandatory question found unanswered on an accept click, and is cleared when
     * every mandatory question has an answer.
     */
    private ArrayList<WfPollQuestion> questions_warning = new ArrayList<>();

    /**
     * Set by loading() and dismissed and nulled in syncDone once a handler reports.
     */
    private Dialog progressDialog;

    /**
     * Backing list of the spinner adapter, rebuilt for each spinner question. Entry 0 is the
     * placeholder prompt and entry n is answer n-1, so spinner index 2 maps to the second answer.
     */
    ArrayList<String> spinnerArray = new ArrayList<>();

    /**
     * syncDone and catchHandlerMessage compare these references by identity to tell which
     * operation finished.
     */
    private SyncHandlerGetPoll handlerGetPoll = null;
    private SyncHandlerSavePoll handlerSavePoll = null;

    /**
     * Used only in pager mode. It is false when any question already had an answer on load, which
     * disables text input, the spinner, the adapters and the final OK button.
     */
    private boolean editable ;


    /**
     * Zero-based index of the question shown in the pager. Anonymous listeners read this field
     * when they fire, not when they were created, so they always target the question currently on
     * screen.
     */
    private int position = 0;

    /**
     * Counted in showPoll as the number of questions that already carry an answer; any non-zero
     * value makes the pager read-only.
     */
    private int answers = 0;

    /**
     * Adapter of the linear-scale question currently shown; setAnswerLinearRadioButton moves its
     * highlighted number.
     */
    NumberAdapter numberAdapter = null;

    /**
     * Sizes passed to setTextSize for question text and the mandatory label: 40 and 20 by default,
     * lowered to 24 and 16 on the sw600dp layout.
     */
    private int large_text, small_text;

    /**
     * The order of these steps matters. getBundle fills Theme colours before the views are tinted,
     * and the default text sizes are set before getViewsMainActivity, which may lower them. The
     * fetch handler gets its ids before start(), and the progress dialog stays up until syncDone
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests made after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        // Runs before getBundle, which stores the user id and validation key through Globals.
        Globals.init(MainActivity.this);
        getBundle();
        // These defaults are assigned after getBundle but before getViewsMainActivity. Moving them
        // after that call would overwrite the smaller sw600dp sizes it sets.
        large_text = 40;
        small_text = 20;
        getViewsMainActivity();
        setBrandColorMainActivity();
        // The activity is passed both as the context and as the SyncHandlerDelegate that receives
        // syncDone and catchHandlerMessage.
        handlerGetPoll = new SyncHandlerGetPoll(this, this);
        handlerGetPoll.setWorkfileId(workfile_id);
        handlerGetPoll.setSource(source);

        handlerGetPoll.setBrandId(brand_id);
        handlerGetPoll.setCompanyId(company_id);

        // Starts the fetch; its outcome comes back through syncDone or catchHandlerMessage.
        handlerGetPoll.start();

        loading();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Binds the title bar of the initial loading layout. Its close button cancels at once, with no
     * confirmation, because no answers exist yet.
     */
    private void getViewsMainActivity() {

        RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
        title_bar.setBackgroundColor(Theme.getBrandColor());

        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
        btnlogo = (ImageView)findViewById(R.id.btnlogo);
        btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The empty bundle means the cancel result carries no data back to the caller.
                Bundle conData = new Bundle();
                Intent intent = new Intent();
                intent.putExtras(conData);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // When the layout has no llmain view, main_tag stays "" and the default text sizes remain.
        LinearLayout ll_default = (LinearLayout)findViewById(R.id.llmain);
        if (ll_default != null) {
            // The tag must be a non-null String, because it is cast and then equalsIgnoreCase is
            // called on it.
            main_tag = (String) ll_default.getTag();
            if (main_tag.equalsIgnoreCase("sw600dp")) {
                large_text = 24;
                small_text = 16;
            }
        }

    }

    /**
     * Binds the pager layout. Its close button goes through the exit confirmation, and its arrow
     * buttons call next and previous, the same methods the swipe listeners use.
     */
    private void getViewsQuestion() {

        btnavanzar = (ImageView)findViewById(R.id.btnavanzar);
        btnretroceder = (ImageView)findViewById(R.id.btnretroceder);

        llContainer = (LinearLayout)findViewById(R.id.llContainer);
        firstBar = (ProgressBar)findViewById(R.id.firstBar);
        // The title and close views are looked up again because setContentView replaced the layout
        // and the earlier references point at detached views.
        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);

        RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
        title_bar.setBackgroundColor(Theme.getBrandColor());
        btnlogo = (ImageView)findViewById(R.id.btnlogo);


        btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog();
            }
        });


        btnavanzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next();
            }
        });

        btnretroceder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                previous();
            }
        });

    }

    /**
     * Binds the list layout: the question list, the accept button and the title bar. Closing here
     * also asks for confirmation.
     */
    private void getViewsQuestions() {

        listaquestions = (ListView)findViewById(R.id.listaquestions);
        btnaceptar = (ImageView)findViewById(R.id.btnaceptar);
        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);

        RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
        title_bar.setBackgroundColor(Theme.getBrandColor());

        btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
        btnlogo = (ImageView)findViewById(R.id.btnlogo);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Counts mandatory questions in q1_true and the answered ones among them in q2_true, and
        // flags each mandatory question with setNotAnswered so the adapter can mark it. For
        // example, with mandatory questions at indices 0, 2 and 5 and only index 0 answered,
        // q1_true is 3, q2_true is 1 and not_answered_position is 2.
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                not_answered_position = -1;

                int q1_true=0;
                int q2_true=0;


                for (int i = 0; i < pollQuestionAdapter.getCount(); i++) {
                    if (pollQuestionAdapter.getItem(i).getMandatory() == 1) {
                        q1_true+=1;

                        if (pollQuestionAdapter.getItem(i).getAnswerValue().size() != 0) {
                            q2_true+=1;
                            pollQuestionAdapter.getItem(i).setNotAnswered(false);
                        }
                        else {
                            pollQuestionAdapter.getItem(i).setNotAnswered(true);
                            questions_warning.add(pollQuestionAdapter.getItem(i));
                            // Only the first miss is recorded, so the list scrolls to the topmost
                            // unanswered mandatory question.
                            if (not_answered_position < 0){
                                not_answered_position = i;
                            }
                        }
                    }
                }

                // Equal counts mean every mandatory question has at least one answer value;
                // non-mandatory questions do not affect the check.
                if (q1_true == q2_true) {
                    questions_warning.clear();
                    showSaveDialog();
                }
                else {
                    String answer_mandatory_toast = getString(R.string.answer_poll_mandatory);
                    Toast.makeText(MainActivity.this,answer_mandatory_toast, Toast.LENGTH_LONG).show();
                    // Redraws the rows so the new not-answered flags show, then scrolls to the
                    // first miss.
                    pollQuestionAdapter.notifyDataSetChanged();

                    listaquestions.setSelection(not_answered_position);

                }
            }
        });
    }

    /**
     * Copies launch extras into fields, Globals and Theme. With no extras at all, every field
     * keeps its default and Theme is left untouched.
     */
    private void getBundle(){
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            this.id = extras.getInt("id");
            this.workfile_id = extras.getLong("workfile_id");
            // Read as an int and widened into the long field.
            this.source = extras.getInt("source");

            this.brand_id = extras.getLong("brand_id");
            this.company_id = extras.getLong("company_id");

            this.user_id = extras.getString("user_ID");
            Globals.setvUserID(this,user_id);

            this.validation_key = extras.getString("validation_key");
            Globals.setvValidationKey(this, validation_key);

            // The brand and secondary colours change only when their extras are present.
            // text_color is always read, so an absent extra sets the text colour to 0.
            if (getIntent().hasExtra("primary_color")) {
                int brand_color = extras.getInt("primary_color");
                Theme.setBrandColor(brand_color);
            }
            if (getIntent().hasExtra("secondary_color")) {
                int secondary_color = extras.getInt("secondary_color");
                Theme.setSecondaryColor(secondary_color);
            }
            int text_color = extras.getInt("text_color");
            Theme.setTextColor(text_color);

        }
    }

    /**
     * Called when either handler completes. The handler is identified by reference, and the
     * progress dialog is dismissed whether the call succeeded or not, unless the activity is
     * already finishing.
     */
    public void syncDone(boolean success, SyncHandler syncHandler) {

        if (success) {

            if (handlerGetPoll == syncHandler) {
                poll = handlerGetPoll.getPoll();
                // Cleared before showPoll repopulates the list from the newly fetched poll.
                questions.clear();
                showPoll();
            }

            // After a successful save, the poll's final text is shown; pressing OK calls close(),
            // which finishes with RESULT_OK.
            if( handlerSavePoll == syncHandler ) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        close();
                    }
                };
                Utils.showMessage(poll.getFinalText(),getString(R.string.ok),MainActivity.this,listener);
            }
        }
        // Dismissing a dialog on a finishing activity is skipped, and the field is nulled so the
        // next loading() starts with no dialog.
        if( !Utils.checkActivityIsFinishing(this) ) {
            if( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles a handler error. The fetch handler's reference is dropped, so a later syncDone from
     * it no longer matches; the error text is then handed to Utils.
     */
    public void catchHandlerMessage(SyncHandler syncHandler) {
        if( handlerGetPoll == syncHandler ) {
            handlerGetPoll = null;
        }


        Utils.parseHandlerMessage(this, syncHandler.getErrorMessage());
    }

    /**
     * The returned dialog is kept in progressDialog so syncDone can dismiss it. Utils receives the
     * previous dialog too.
     */
    private void loading() {
        DialogInterface.OnCancelListener listenerLoading = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.loading_polls));
    }

    /**
     * Applies the Theme colours, already filled from the extras, to the loading layout's title and
     * buttons.
     */
    private void setBrandColorMainActivity() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(MainActivity.this, btnCloseDialog, true, Theme.getTextColor(),Theme.getTextColor());
        Theme.setImageViewEnabled(MainActivity.this, btnlogo, true);
    }

    /**
     * The back arrow starts disabled because the first question has nothing before it.
     * loadQuestion recomputes both arrows for each question.
     */
    private void setBrandColorQuestion() {
        Theme.setImageViewEnabled(MainActivity.this, btnavanzar, true);
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(MainActivity.this, btnCloseDialog, true, Theme.getTextColor(),Theme.getTextColor());
        btnretroceder.setEnabled(false);
        Theme.setImageViewEnabled(MainActivity.this, btnretroceder, false);
    }

    /**
     * A poll whose state is 1 gets its accept button disabled, so the list cannot be submitted
     * again.
     */
    private void setBrandColorQuestions() {
        Theme.setImageViewEnabled(MainActivity.this, btnaceptar, true);
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(MainActivity.this, btnCloseDialog, true, Theme.getTextColor(),Theme.getTextColor());
        Theme.setImageViewEnabled(MainActivity.this, btnlogo, true);
        if (poll.getState() == 1) {
            Theme.setImageViewEnabled(MainActivity.this, btnaceptar, false);
            btnaceptar.setEnabled(false);

        }
    }


    /**
     * Rebuilds the container for questions[position]. It sets the arrow states, removes the old
     * view, inflates a layout for the answer type (1 text, 2 single choice, 3 multiple choice, 4
     * spinner, 5 number scale, 6 smiley rating), restores any saved answer and advances the
     * progress bar. An out-of-range position changes nothing.
     */
    private void loadQuestion() {

        if (position < questions.size()) {
            final WfPollQuestion qe =  questions.get(position);

            // With only one question, position 0 is also the last, so this branch is skipped and
            // the next one shows the OK image with the back arrow enabled.
            if (position == 0 && questions.size() > 1) {
                btnretroceder.setEnabled(false);
                Theme.setImageViewEnabled(MainActivity.this, btnretroceder, false);
                btnavanzar.setEnabled(true);
                btnavanzar.setImageResource(R.drawable.next);
                Theme.setImageViewEnabled(MainActivity.this, btnavanzar, true);
            }
            else if (position == questions.size() - 1) {
                btnretroceder.setEnabled(true);
                Theme.setImageViewEnabled(MainActivity.this, btnretroceder, true);
                btnavanzar.setEnabled(true);
                btnavanzar.setImageResource(R.drawable.btn_ok);
                Theme.setImageViewEnabled(MainActivity.this, btnavanzar, true);
                if (!editable) {
                    btnavanzar.setEnabled(false);
                    Theme.setImageViewEnabled(MainActivity.this, btnavanzar, false);
                }
            }
            else {
                btnavanzar.setEnabled(true);
                btnavanzar.setImageResource(R.drawable.next);
                Theme.setImageViewEnabled(MainActivity.this, btnavanzar, true);
                btnretroceder.setEnabled(true);
                Theme.setImageViewEnabled(MainActivity.this, btnretroceder, true);
            }

            // Only one question view is in the container at a time, so the previous one is removed
            // first.
            int child = llContainer.getChildCount();
            if (child > 0){
                llContainer.removeAllViews();
            }

            // The maximum is the question count and the progress is position+1, so the third of
            // five questions shows 3 of 5.
            firstBar.setMax(questions.size());

            if (qe.getAnswerType() == 1) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_edittext_question, null);

                TextView question = (TextView)v.findViewById(R.id.poll_question1);
                question.setText(qe.getQuestion());
                question.setTextSize(large_text);

                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory4);
                mandatory.setTextSize(small_text);
                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }
                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                // The watcher reads the position field when it fires, so the text is always stored
                // on the question currently on screen.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        // store the typed text as the answer of the current question
                        setAnswerEditText(position, s.toString());
                    }

                    @Override
                    public void afterTextChanged(final Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                };

                ImageView btnspeak = (ImageView)v.findViewById(R.id.btnspeak);
                Theme.setImageViewEnabled(MainActivity.this, btnspeak, true);
                btnspeak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSpeak();
                    }
                });

                EditText edt = (EditText) v.findViewById(R.id.editTextQuestion);

                // Restores the saved text from the first answer value, the only one a text
                // question uses.
                if (qe.getAnswerValue().size() > 0) {
                    String text = qe.getAnswerValue().get(0).getAnswerValueText();
                    edt.setText(text);
                }
                // Puts the cursor after the restored text.
                edt.setSelection(edt.getText().length());
                // The listener is attached after the saved text is restored, so restoring it is
                // not written back as a new edit.
                edt.addTextChangedListener(watcher);

                LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams) edt.getLayoutParams();
                // setMargins takes pixels, so this 50 px gap looks different on screens of
                // different density.
                elp.setMargins(0, 50, 0, 0);
                edt.setLayoutParams(elp);

                LinearLayout ll_edit = (LinearLayout)v.findViewById(R.id.ll_edit_text);

                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);

                // In a read-only pager the text can be seen but not changed.
                if (!editable) {
                    edt.setEnabled(false);
                }

            }


            if (qe.getAnswerType() == 2) {     // RADIOBUTTON
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_title, null);

                TextView question = (TextView)v.findViewById(R.id.poll_question);
                question.setText(qe.getQuestion());
                question.setTextSize(large_text);

                TextView multiple_answers = (TextView)v.findViewById(R.id.multiple_answers);
                multiple_answers.setVisibility(View.GONE);

                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory);
                mandatory.setTextSize(small_text);
                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }
                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                ListView qs = (ListView)v.findViewById(R.id.ListViewQuestions);

                // Adapter type 0 draws single-choice rows. The saved answer id, if any, is handed
                // over as the selected row.
                pollAnswerAdapter = new PollAnswerAdapter(MainActivity.this);
                for( int i = 0; i < qe.getAnswers().size(); i++ ) {
                    pollAnswerAdapter.add(qe.getAnswers().get(i));
                    pollAnswerAdapter.setEditable(editable);
                    pollAnswerAdapter.setType(0);
                    pollAnswerAdapter.setQuestionPosition(position);

                    if (qe.getAnswerValue().size() > 0) {
                        int answerItemSelected = qe.getAnswerValue().get(0).getWfPollAnswerId();
                        pollAnswerAdapter.setSeleccionat(answerItemSelected);
                    }
                }
                qs.setAdapter(pollAnswerAdapter);

                // The list handles its own touches, so it gets its own swipe listener to navigate
                // like the outer layout does.
                qs.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
                    public void onSwipeRight() {
                        previous();
                    }

                    public void onSwipeLeft() {
                        next();
                    }
                });

                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            }


            // Multiple-choice question. It shares the title layout with the single-choice type but
            // shows the multiple-answers hint.
            if (qe.getAnswerType() == 3) {     // MULTIPLE

                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_title, null);

                TextView question = (TextView)v.findViewById(R.id.poll_question);
                question.setTextSize(large_text);
                question.setText(qe.getQuestion());


                TextView multiple_answers = (TextView)v.findViewById(R.id.multiple_answers);

                String multiple_answers_text = getString(R.string.title_multiple_answers);
                multiple_answers.setText(multiple_answers_text);

                multiple_answers.setVisibility(View.VISIBLE);

                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory);
                mandatory.setTextSize(small_text);

                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }

                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                ListView qs = (ListView)v.findViewById(R.id.ListViewQuestions);
                pollAnswerAdapter = new PollAnswerAdapter(MainActivity.this);
                for( int i = 0; i < qe.getAnswers().size(); i++ ) {
                    pollAnswerAdapter.add(qe.getAnswers().get(i));
                }
                pollAnswerAdapter.setEditable(editable);
                pollAnswerAdapter.setType(1);
                pollAnswerAdapter.setQuestionPosition(position);
                // The adapter receives the question's own answer list, so checked rows reflect
                // stored answers and setAnswerCheckBox edits the same list.
                pollAnswerAdapter.setLlistaAnswers(qe.getAnswerValue());
                qs.setAdapter(pollAnswerAdapter);

                qs.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
                    public void onSwipeRight() {
                        previous();
                    }

                    public void onSwipeLeft() {
                        next();
                    }
                });

                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            }


            // Spinner question; the reused spinnerArray becomes the adapter's data.
            if (qe.getAnswerType() == 4) {     //SPINNER

                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_spinner_question, null);

                WfPollAnswer an;
                ArrayAdapter<String> adapter;

                TextView question = (TextView)v.findViewById(R.id.poll_question4);
                question.setText(qe.getQuestion());
                question.setTextSize(large_text);

                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory2);
                mandatory.setTextSize(small_text);
                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }
                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                spinnerArray.clear();

                String spinner_polls = getString(R.string.spinner_polls);
                spinnerArray.add(spinner_polls);

                for (int j=0; j<qe.getAnswers().size(); j++) {
                    an = qe.getAnswers().get(j);
                    spinnerArray.add(an.getAnswerText());
                }

                Spinner spinner = (Spinner)v.findViewById(R.id.spinner);
                adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_text, spinnerArray);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Index 0 is the placeholder: the answer is first set to id 0 and then removed,
                // which clears the question. Index n stores the id of answer n-1; for answers A
                // (id 7) and B (id 9), index 2 stores 9.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                        Integer anid=0;
                        if (position1 > 0) {
                            anid = qe.getAnswers().get(position1-1).getId();
                        }
                        setAnswerSpinner(position, anid);
                        if (position1 == 0) {
                            deleteAnswerSpinner(position);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
                // Starts on the placeholder, then moves to the saved answer when one exists.
                spinner.setSelection(0);

                if (qe.getAnswerValue().size() > 0) {
                    Integer anid = qe.getAnswerValue().get(0).getWfPollAnswerId();

                    // The saved answer id is found among the answers, and its row is located by
                    // text. adapter.getPosition returns the first matching entry, so two answers
                    // with the same text both resolve to the first.
                    for (int j=0; j<qe.getAnswers().size(); j++) {
                        if (anid.equals(qe.getAnswers().get(j).getId())) {
                            int spinnerPosition = adapter.getPosition(qe.getAnswers().get(j).getAnswerText());
                            spinner.setSelection(spinnerPosition);
                        }
                    }
                }

                // A read-only pager locks the spinner on its restored value.
                if (!editable) {
                    spinner.setEnabled(false);
                }

                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);

            }


            // Number-scale question drawn as a one-row grid of integers from getIntMin to
            // getIntMax.
            if (qe.getAnswerType() == 5) {  // LINEAR
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_title, null);

                TextView question = (TextView)v.findViewById(R.id.poll_question);
                LinearLayout ll = (LinearLayout)v.findViewById(R.id.linearContentHorizontal) ;
                question.setText(qe.getQuestion());
                question.setTextSize(large_text);

                TextView multiple_answers = (TextView)v.findViewById(R.id.multiple_answers);
                multiple_answers.setVisibility(View.GONE);

                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory);
                mandatory.setTextSize(small_text);
                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }
                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                // One column per number: min 1 and max 5 give 5 columns holding 1 through 5.
                int cols = (qe.getIntMax() - qe.getIntMin())+ 1;

                GridView grv = (GridView) v.findViewById(R.id.gridView1);
                numberAdapter = new NumberAdapter(MainActivity.this);

                grv.setNumColumns(cols);

                for (int k=qe.getIntMin(); k<=qe.getIntMax(); k++) {
                    numberAdapter.add(k);
                    numberAdapter.setEditable(editable);
                    numberAdapter.setQuestionPosition(position);
                    numberAdapter.setType(1);
                    if (qe.getAnswerValue().size() > 0) {
                        // The saved value is stored as text and parsed back to an int, so the
                        // stored text must be a number.
                        numberAdapter.setSeleccionat(Integer.parseInt(qe.getAnswerValue().get(0).getAnswerValueText()));
                    }
                }
                grv.setAdapter(numberAdapter);

                // The grid consumes its own touches, so swipes on it are forwarded to previous and
                // next.
                grv.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {

                    public void onSwipeRight() {
                        previous();
                    }

                    public void onSwipeLeft() {
                        next();
                    }

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return super.onTouch(view, motionEvent);
                    }

                });

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grv.getLayoutParams();
                // A 20 px gap between the question and the grid.
                params.setMargins(0, 20, 0, 0);
                grv.setLayoutParams(params);

                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            }


            // Smiley-rating question; the selected face is stored as the text "1" to "5".
            if (qe.getAnswerType() == 6) {  // IMAGE
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_images_question, null);

                TextView question = (TextView)v.findViewById(R.id.poll_question6);
                question.setText(qe.getQuestion());
                question.setTextSize(large_text);

                LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_listitem_images);

                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // The top margin is 80 px on the sw600dp layout and 120 px otherwise.
                if (main_tag.equalsIgnoreCase("sw600dp")) {
                    lparams.setMargins(0, 80, 0, 0);
                }
                else {
                    lparams.setMargins(0, 120, 0, 0);
                }
                ll.setLayoutParams(lparams);

                // The view is added before the rating widget is looked up, because the lookup
                // below goes through the activity and finds only attached views.
                llContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstBar.setProgress(position+1);
                firstBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);


                TextView mandatory = (TextView)v.findViewById(R.id.poll_mandatory3);
                mandatory.setTextSize(small_text);
                if (qe.getMandatory() == 1) {
                    mandatory.setVisibility(View.VISIBLE);
                }
                else {
                    mandatory.setVisibility(View.INVISIBLE);
                }
                String mandatory_toast = getString(R.string.question_mandatory);
                mandatory.setText(mandatory_toast);

                // Found through the activity rather than through v; this works because v is
                // already in the container.
                final SmileRating smileRating = (SmileRating) findViewById(R.id.smile_rating);

                // smiley indexes 0..4 go from terrible to great
                smileRating.setNameForSmile(0, getString(R.string.terrible));
                smileRating.setNameForSmile(1, getString(R.string.bad));
                smileRating.setNameForSmile(2, getString(R.string.okay));
                smileRating.setNameForSmile(3, getString(R.string.good));
                smileRating.setNameForSmile(4, getString(R.string.great));

                // Smiley index i is stored as the text i+1, so index 3 stores "4". loadQuestion
                // then rebuilds the view, and the restore code below sets the face and colour from
                // the stored value.
                smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
                    @Override
                    public void onSmileySelected(int smiley, boolean reselected) {
                        switch (smiley) {
                            case 1:
                                smileRating.setAngryColor( Color.parseColor("#FF9800"));
                                setAnswerImage(position, "2");
                                break;
                            case 3:
                                smileRating.setNormalColor( Color.parseColor("#8BC34A"));
                                setAnswerImage(position, "4");
                                break;
                            case 4:
                                smileRating.setNormalColor( Color.parseColor("#FFEB3B"));
                                setAnswerImage(position, "5");
                                break;
                            case 2:
                                smileRating.setNormalColor( Color.parseColor("#FFEB3B"));
                                setAnswerImage(position, "3");
                                break;
                            case 0:
                                smileRating.setNormalColor( Color.parseColor("#f44336"));
                                setAnswerImage(position, "1");
                                break;

                        }
                        loadQuestion();
                    }
                });
                // Maps the stored value back to the smiley index, value minus one. Any value
                // outside 1 to 5 leaves no face selected.
                if (qe.getAnswerValue().size() > 0) {
                    int value = Integer.parseInt(qe.getAnswerValue().get(0).getAnswerValueText());
                    switch (value) {
                        case 1:
                            smileRating.setSelectedSmile(0);
                            smileRating.setAngryColor( Color.parseColor("#f44336") );
                            break;
                        case 2:
                            smileRating.setSelectedSmile(1);
                            smileRating.setNormalColor( Color.parseColor("#FF9800"));
                            break;
                        case 3:
                            smileRating.setSelectedSmile(2);
                            smileRating.setNormalColor( Color.parseColor("#FFEB3B"));
                            break;
                        case 4:
                            smileRating.setSelectedSmile(3);
                            smileRating.setNormalColor( Color.parseColor("#8BC34A"));
                            break;
                        case 5:
                            smileRating.setSelectedSmile(4);
                            smileRating.setNormalColor( Color.parseColor("#4CAF50"));
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 28 is the speech recognition request started in showSpeak()
        if (resultCode == Activity.RESULT_OK && requestCode == Globals.CODE_SPEAK) {
            // Only the first recognised phrase is used.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // For list polls, the question index comes from the launching intent's "position"
            // extra, and the list is redrawn.
            if (poll.getType() == 0) {
                pos = getIntent().getExtras().getInt("position");
                setAnswerEditText(pos, thingsYouSaid.get(0));
                pollQuestionAdapter.notifyDataSetChanged();
            }
            else {
            // Stores the phrase, then appends it to the field. Appending fires the watcher, which
            // overwrites the answer with the whole field text: with "hello" typed and "world"
            // spoken, the answer ends as "hello world".
            setAnswerEditText(position, thingsYouSaid.get(0));
            EditText et = (EditText)v.findViewById(R.id.editTextQuestion);
            et.setText(et.getText().toString() + " " +thingsYouSaid.get(0));

            }
        }
    }
    /**
     * Keeps at most one answer value. A non-empty text creates or updates it, an empty text
     * removes it, and null is ignored. New entries get the question id so the saved value can be
     * matched to its question.
     */
    public void setAnswerEditText(int pos, String answer){
        final WfPollQuestion qe =  questions.get(pos);
        llista_answers = qe.getAnswerValue();

        if (answer != null) {
            if (llista_answers.size() != 0){
                if (answer.equalsIgnoreCase("")) {
                    llista_answers.remove(0);
                } else {
                    llista_answers.get(0).setAnswerValueText(answer);
                }
            }else {
                if (!answer.equalsIgnoreCase("")) {
                    WfPollAnswerValue p = new WfPollAnswerValue();
                    p.setAnswerValueText(answer);
                    llista_answers.add(p);
                    llista_answers.get(0).setWfPollQuestionId(qe.getId());
                }
            }
        }
    }

    /**
     * Single-choice answer: the first answer value's id is replaced, or a value is created. Any
     * adapters present are refreshed so the selection redraws.
     */
    public void setAnswerRadioButton(int pos, Integer idAnswer){

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers = qe.getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setWfPollAnswerId(idAnswer);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setWfPollAnswerId(idAnswer);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId(qe.getId());
        }
        if (pollAnswerAdapter != null) {
            pollAnswerAdapter.setSeleccionat(idAnswer);
            pollAnswerAdapter.notifyDataSetChanged();
        }
        if (pollQuestionAdapter != null){
            pollQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * List-mode version of the single-choice setter. It reaches the question through the list
     * adapter's item at pos rather than through the questions list.
     */
    public void setAnswerRadioButtonQuestions(int pos, Integer idAnswer){
        llista_answers= pollQuestionAdapter.getItem(pos).getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setWfPollAnswerId(idAnswer);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setWfPollAnswerId(idAnswer);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId(pollQuestionAdapter.getItem(pos).getId());
        }
        pollQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one choice. An id that is already stored is removed, otherwise it is added, so [3,
     * 5] toggled with 5 becomes [3], and then toggled with 8 becomes [3, 8].
     */
    public void setAnswerCheckBox(int pos,Integer idAnswer){

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers=qe.getAnswerValue();
        boolean afegir = false;

        if (llista_answers.size() != 0) {
            for (int i =0; i< llista_answers.size();i++) {
                if (idAnswer.equals(llista_answers.get(i).getWfPollAnswerId())) {
                    llista_answers.remove(i);
                    afegir = true;
                }
            }
            if (!afegir) {
                WfPollAnswerValue p = new WfPollAnswerValue();
                p.setWfPollAnswerId(idAnswer);
                p.setWfPollQuestionId(qe.getId());
                llista_answers.add(p);
            }
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setWfPollAnswerId(idAnswer);
            p.setWfPollQuestionId(qe.getId());
            llista_answers.add(p);
        }
        // Hands the same list back to the adapter so the checked rows redraw.
        if (pollAnswerAdapter != null) {
            pollAnswerAdapter.setLlistaAnswers(llista_answers);
            pollAnswerAdapter.notifyDataSetChanged();
        }

        if (pollQuestionAdapter != null){
            pollQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * List-mode toggle: it returns right after a removal and otherwise appends a new value for the
     * id.
     */
    public void setAnswerCheckBoxQuestions(int pos,Integer idAnswer){
        llista_answers=pollQuestionAdapter.getItem(pos).getAnswerValue();
        boolean afegir = false;

        if( llista_answers.size() != 0 ){
            for(int i = 0; i < llista_answers.size(); i++){
                if (idAnswer.equals(llista_answers.get(i).getWfPollAnswerId())) {
                    llista_answers.remove(i);
                    afegir = true;
                }
            }
            if (afegir) {
                pollQuestionAdapter.notifyDataSetChanged();
                return;
            }
        }
        WfPollAnswerValue p = new WfPollAnswerValue();
        p.setWfPollAnswerId(idAnswer);
        p.setWfPollQuestionId(pollQuestionAdapter.getItem(pos).getId());
        llista_answers.add(p);
        pollQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the chosen answer id in a single answer value; no view is refreshed, because the
     * spinner already shows the choice.
     */
    public void setAnswerSpinner(int pos, Integer anwerId){

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers = qe.getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setWfPollAnswerId(anwerId);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setWfPollAnswerId(anwerId);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId(qe.getId());
        }
    }

    /**
     * Removes the single spinner answer, leaving the question unanswered for the mandatory checks.
     */
    public void deleteAnswerSpinner(int pos) {

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers = qe.getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.remove(0);
        }
    }

    /**
     * Stores the chosen number as text, then parses it back to move the grid highlight. The
     * argument must therefore be numeric.
     */
    public void setAnswerLinearRadioButton(int pos, String NumberItemSelected){

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers=qe.getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setAnswerValueText(NumberItemSelected);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setAnswerValueText(NumberItemSelected);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId(qe.getId());
        }
        if (numberAdapter != null) {
            numberAdapter.setSeleccionat(Integer.parseInt(NumberItemSelected));

            numberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * List-mode version of the number-scale setter, reached through the list adapter's item.
     */
    public void setAnswerLinearRadioButtonQuestions(int pos, String NumberItemSelected){
        llista_answers= pollQuestionAdapter.getItem(pos).getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setAnswerValueText(NumberItemSelected);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setAnswerValueText(NumberItemSelected);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId( pollQuestionAdapter.getItem(pos).getId());
        }
        pollQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the smiley value "1" to "5" in a single answer value.
     */
    public void setAnswerImage(int pos, String ImageItemSelected){

        final WfPollQuestion qe =  questions.get(pos);
        llista_answers=qe.getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setAnswerValueText(ImageItemSelected);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setAnswerValueText(ImageItemSelected);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId(qe.getId());
        }
    }

    /**
     * List-mode version of the rating setter, reached through the list adapter's item.
     */
    public void setAnswerImageQuestions(int pos, String ImageItemSelected){
        llista_answers= pollQuestionAdapter.getItem(pos).getAnswerValue();

        if (llista_answers.size() != 0) {
            llista_answers.get(0).setAnswerValueText(ImageItemSelected);
        }
        else {
            WfPollAnswerValue p = new WfPollAnswerValue();
            p.setAnswerValueText(ImageItemSelected);
            llista_answers.add(p);
            llista_answers.get(0).setWfPollQuestionId( pollQuestionAdapter.getItem(pos).getId());
        }
        pollQuestionAdapter.notifyDataSetChanged();
    }


    /**
     * Moves forward only when the current question is optional (mandatory 0) or mandatory and
     * answered. Past the last question it opens the save dialog and steps position back, so the
     * pager stays on the last question.
     */
    public void next() {

        // Pulls an index that is at or past the end back onto the last question before it is used.
        if (position >= questions.size()) position--;
        if ((poll.getQuestions().get(position).getMandatory() == 1 && poll.getQuestions().get(position).getAnswerValue().size() != 0) || poll.getQuestions().get(position).getMandatory() == 0) {
            position = position +1;
            if (position < questions.size()) {
                loadQuestion();
            }
            else {
                showSaveDialog();
                position--;
            }
        }
        else {
            // The blocked case shows a toast and colours the mandatory label. Types 2, 3 and 5
            // share the poll_mandatory label, and each other type has its own label id.
            String answer_mandatory_toast = getString(R.string.answer_poll_mandatory);
            Toast.makeText(getApplicationContext(), answer_mandatory_toast, Toast.LENGTH_LONG).show();
            if (poll.getQuestions().get(position).getAnswerType() == 2 || poll.getQuestions().get(position).getAnswerType() == 3 || poll.getQuestions().get(position).getAnswerType() == 5) {
                TextView mandatory = (TextView)findViewById(R.id.poll_mandatory);
                mandatory.setTextColor(Color.parseColor("#f44336"));
            }
            else {
                if (poll.getQuestions().get(position).getAnswerType() == 1) {
                    TextView mandatory = (TextView)findViewById(R.id.poll_mandatory4);
                    mandatory.setTextColor(Color.parseColor("#f44336"));
                }
                else {
                    if (poll.getQuestions().get(position).getAnswerType() == 4) {
                        TextView mandatory = (TextView)findViewById(R.id.poll_mandatory2);
                        mandatory.setTextColor(Color.parseColor("#f44336"));
                    }
                    else {
                        TextView mandatory = (TextView)findViewById(R.id.poll_mandatory3);
                        mandatory.setTextColor(Color.parseColor("#f44336"));
                    }
                }
            }
        }
    }

    /**
     * Steps back one question. At index 0 the index is clamped and no reload happens, so the view
     * stays as it is.
     */
    public void previous() {

        position = position -1;
        if (position < 0) {
            position = 0;
        }
        else {
            loadQuestion();
        }

    }

    /**
     * Returns RESULT_OK with an empty bundle. Focus goes to the button bound for the layout in
     * use: btnaceptar in the list layout, btnavanzar in the pager.
     */
    private void close() {

        Bundle conData = new Bundle();

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);

        if (poll.getType() == 0) {
            btnaceptar.requestFocus();
        }
        else {
            btnavanzar.requestFocus();
        }
        finish();

    }

    /**
     * Confirming starts a new save handler carrying the whole poll with its in-place answers and
     * shows the progress dialog. Declining only closes the dialog, so the user can keep editing.
     */
    private void showSaveDialog() {
        DialogInterface.OnClickListener listenerSi = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                handlerSavePoll = new SyncHandlerSavePoll(MainActivity.this,MainActivity.this);
                handlerSavePoll.setPoll(poll);
                handlerSavePoll.start();
                loading();
            }
        };

        DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        String save_poll = getString(R.string.title_confirm_save_poll);
        String string_yes = getString(R.string.si);
        String string_no = getString(R.string.no);
        Utils.showTwoButtonsMessage(MainActivity.this,save_poll,string_yes,listenerSi,string_no,listenerNo, false);
    }


    /**
     * Confirming finishes with RESULT_CANCELED and the answers are not sent; declining keeps the
     * poll open.
     */
    private void showExitDialog() {

        DialogInterface.OnClickListener listenerSi = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                Bundle conData = new Bundle();

                Intent intent = new Intent();
                intent.putExtras(conData);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        };

        DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        String save_poll = getString(R.string.title_confirm_exit_poll);
        String string_yes = getString(R.string.si);
        String string_no = getString(R.string.no);
        Utils.showTwoButtonsMessage(MainActivity.this,save_poll,string_yes,listenerSi,string_no,listenerNo, false);
    }


    /**
     * Picks the layout by poll type, and only when the poll id is positive. Any other type or id
     * leaves the loading layout on screen.
     */
    private void showPoll() {
        if (poll.getId() > 0 && poll.getType() == 1) {              // si es tipo 1
            setContentView(R.layout.question);

            getViewsQuestion();
            setBrandColorQuestion();
            tvDialogTitle.setText(poll.getTitle());

            LinearLayout question = (LinearLayout) findViewById(R.id.question_layout);
            // Swipes on the root layout navigate between questions like the arrow buttons.
            question.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
                public void onSwipeRight() {
                    previous();
                }

                public void onSwipeLeft() {
                    next();
                }

            });

            // Copies the poll's questions and counts those that already carry answers.
            if(poll.getQuestions().size() >0) {
                questions.clear();
                for( int i = 0; i < poll.getQuestions().size(); i++ ) {
                    questions.add(poll.getQuestions().get(i));
                    if (poll.getQuestions().get(i).getAnswerValue().size() != 0) {
                        this.answers = this.answers + 1;
                    }

                }
            }
            // Any pre-existing answer makes the pager read-only.
            if (this.answers != 0) {
                this.editable = false;
            }
            else {
                this.editable = true;
            }

            loadQuestion();
        }

        else {
            if (poll.getId() > 0 && poll.getType() == 0) {          // si es tipo 0
                setContentView(R.layout.questions);

                getViewsQuestions();
                setBrandColorQuestions();
                tvDialogTitle.setText(poll.getTitle());

                // The adapter is attached before it is filled, and add() fills both the adapter
                // and the questions list, so both hold the same objects.
                pollQuestionAdapter = new PollQuestionAdapter(MainActivity.this);
                listaquestions.setAdapter(pollQuestionAdapter);

                pollQuestionAdapter.clear();
                questions.clear();

                if (poll != null) {

                    for( int j = 0; j < this.poll.getQuestions().size(); j++ ) {
                        pollQuestionAdapter.add( this.poll.getQuestions().get(j) );
                        questions.add(this.poll.getQuestions().get(j));
                    }
                        // The list can be edited only when the poll's state is 0 or 2.
                        if (poll.getState() == 0 || poll.getState() == 2) {
                            pollQuestionAdapter.setEditable(true);
                        } else {
                            pollQuestionAdapter.setEditable(false);
                        }
                }
            }
        }
    }

    /**
     * Starts free-form speech recognition; the result comes back in onActivityResult. If no app
     * can handle it, a store listing for a speech app is opened, first through a store app and
     * then through a browser.
     */
    public void showSpeak() {
        Intent intent;
        try
        {
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, Globals.CODE_SPEAK);
        }
        catch (ActivityNotFoundException a)
        {
            try
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                startActivity(intent);
            }
            catch (ActivityNotFoundException anf)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        }

    }

    /**
     * The back key is ignored, so the poll can be left only through the close button, the exit
     * dialog or a finished save.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
