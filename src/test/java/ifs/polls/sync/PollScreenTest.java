package ifs.polls.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import ifs.polls.R;
import ifs.polls.utils.Utils;
import ifs.polls.views.activities.MainActivity;
import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The satisfaction poll screen as the app starts it (extras of ifs.ra's MainActivity). The poll
 * screen's own GET handler gets the server's reply through its parser, as its thread would hand it
 * over; the save is checked on the request the save handler builds. (In the handlers' package to
 * reach processJSON and fillRequestParams.) A round trip through the stand-in server comes later.
 */
@RunWith(RobolectricTestRunner.class)
public class PollScreenTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String QUESTIONS = "["
            + "{'id':11,'wf_poll_master_id':41,'question':'¿Algún comentario?','answer_type':1,'mandatory':0},"
            + "{'id':12,'wf_poll_master_id':41,'question':'¿Le atendieron a tiempo?','answer_type':2,'mandatory':1,"
            + " 'answers':[{'id':201,'answer_text':'Sí'},{'id':202,'answer_text':'No'}]},"
            + "{'id':13,'wf_poll_master_id':41,'question':'¿Qué servicios usó?','answer_type':3,'mandatory':0,"
            + " 'answers':[{'id':301,'answer_text':'Lavado'},{'id':302,'answer_text':'Recogida'}]},"
            + "{'id':14,'wf_poll_master_id':41,'question':'¿Cómo nos conoció?','answer_type':4,'mandatory':0,"
            + " 'answers':[{'id':401,'answer_text':'Internet'},{'id':402,'answer_text':'Un amigo'}]},"
            + "{'id':15,'wf_poll_master_id':41,'question':'¿Nos recomendaría?','answer_type':5,'mandatory':1,"
            + " 'int_min':1,'int_max':5},"
            + "{'id':16,'wf_poll_master_id':41,'question':'Valore la atención','answer_type':6,'mandatory':1}]";

    private MainActivity activity;

    @Before
    public void storeSession() {
        AndroidKeyStoreStandIn.install();
        // the app keeps host and account in the preferences it shares with the poll module
        Utils.new_EncryptedSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("host", "").putString("account", "taller1").commit();
    }

    private static String reply(int type, int state, String questions) {
        return ("{'result':{'items':[{'id':41,'poll_master_id':9,'brand_id':3,'branch_id':2,"
                + "'title':'Satisfacción','rank':1,'source':0,'state':" + state + ",'type':" + type + ","
                + "'workfile_id':501,'final_text':'Gracias por su opinión','generic_brand':0}],"
                + "'questions':" + questions + "}}").replace('\'', '"');
    }

    /** Starts the screen with the extras the app passes, and answers its GET with the reply. */
    private SyncHandlerGetPoll startPoll(String reply) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("user_ID", "7");
        intent.putExtra("validation_key", "key-7");
        intent.putExtra("workfile_id", 501L);
        intent.putExtra("source", 0);
        intent.putExtra("brand_id", Long.valueOf(3));
        intent.putExtra("company_id", Long.valueOf(2));
        intent.putExtra("primary_color", Color.BLUE);
        intent.putExtra("secondary_color", Color.GREEN);
        intent.putExtra("text_color", Color.WHITE);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        SyncHandlerGetPoll get = (SyncHandlerGetPoll) field("handlerGetPoll");
        get.processJSON(MAPPER.readTree(reply));
        get.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        return get;
    }

    private Object field(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    private static ObjectNode request(SyncHandler handler) {
        ObjectNode args = MAPPER.createObjectNode();
        handler.fillRequestParams(MAPPER, args);
        return args;
    }

    private View row(int i) {
        ListView list = activity.findViewById(R.id.listaquestions);
        return list.getAdapter().getView(i, null, list);
    }

    private static View choice(View row, int i, int id) {
        return ((LinearLayout) row.findViewById(R.id.llAnswers)).getChildAt(i).findViewById(id);
    }

    private static void clickYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersListPollAndSavesTheAnswers() throws Exception {
        SyncHandlerGetPoll get = startPoll(reply(0, 0, QUESTIONS));

        ObjectNode asked = request(get);
        assertEquals("GET", asked.get("operation").asText());
        assertEquals(501, asked.get("workfile_id").asLong());
        assertEquals(0, asked.get("source").asLong());
        assertEquals(3, asked.get("brand_id").asLong());
        assertEquals(2, asked.get("branch_id").asLong());
        assertEquals("7", asked.get("user_id").asText());
        assertEquals("key-7", asked.get("validation_key").asText());
        assertEquals("taller1", asked.get("account").asText());

        assertEquals("Satisfacción", ((TextView) activity.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals("¿Algún comentario?", ((TextView) row(0).findViewById(R.id.poll_question1)).getText().toString());
        assertEquals("¿Le atendieron a tiempo?", ((TextView) row(1).findViewById(R.id.poll_question)).getText().toString());
        assertEquals("Recogida", ((TextView) choice(row(2), 1, R.id.tvCheckBox)).getText().toString());
        assertEquals("¿Cómo nos conoció?", ((TextView) row(3).findViewById(R.id.poll_question4)).getText().toString());
        assertEquals("¿Nos recomendaría?", ((TextView) row(4).findViewById(R.id.poll_question)).getText().toString());
        assertEquals("Valore la atención", ((TextView) row(5).findViewById(R.id.poll_question6)).getText().toString());

        ((EditText) row(0).findViewById(R.id.editTextQuestion)).setText("Muy amables");
        choice(row(1), 1, R.id.radioButton).performClick();
        choice(row(2), 0, R.id.checkBox).performClick();
        choice(row(2), 1, R.id.checkBox).performClick();
        choice(row(2), 0, R.id.checkBox).performClick();   // a second tap takes it back
        Spinner spinner = row(3).findViewById(R.id.spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        GridView grid = row(4).findViewById(R.id.gridView1);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.linearListNumber).performClick();
        View smile = row(5).findViewById(R.id.smile_rating);
        smile.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        smile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 450, 50, 0));

        activity.findViewById(R.id.btnaceptar).performClick();
        clickYes();

        JsonNode poll = request((SyncHandler) field("handlerSavePoll")).get("wf_poll");
        assertEquals(41, poll.get("id").asInt());
        assertEquals(9, poll.get("poll_master_id").asInt());
        assertEquals(501, poll.get("workfile_id").asInt());
        JsonNode questions = poll.get("questions");
        assertEquals("Muy amables", questions.get(0).get("answers_values").get(0).get("answer_text").asText());
        assertEquals(202, questions.get(1).get("answers_values").get(0).get("wf_poll_answer_id").asInt());
        assertEquals(12, questions.get(1).get("answers_values").get(0).get("wf_poll_question_id").asInt());
        assertEquals(1, questions.get(2).get("answers_values").size());
        assertEquals(302, questions.get(2).get("answers_values").get(0).get("wf_poll_answer_id").asInt());
        assertEquals(402, questions.get(3).get("answers_values").get(0).get("wf_poll_answer_id").asInt());
        assertEquals("4", questions.get(4).get("answers_values").get(0).get("answer_text").asText());
        assertEquals("5", questions.get(5).get("answers_values").get(0).get("answer_text").asText());
        assertNull(questions.get(1).get("answers"));
    }

    @Test
    public void acceptWithMandatoryLeftWarnsAndMarksTheRow() throws Exception {
        startPoll(reply(0, 0, QUESTIONS));

        activity.findViewById(R.id.btnaceptar).performClick();

        assertEquals(activity.getString(R.string.answer_poll_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listaquestions)).getSelectedItemPosition());
        assertEquals(Color.parseColor("#f44336"), ((TextView) row(1).findViewById(R.id.poll_mandatory)).getCurrentTextColor());
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
    }

    @Test
    public void answeredPollShowsItsAnswersReadOnly() throws Exception {
        String answered = QUESTIONS.replace("'answer_type':2,", "'answer_type':2,"
                + "'answers_values':[{'id':71,'wf_poll_question_id':12,'wf_poll_answer_id':202}],");
        SyncHandlerGetPoll get = startPoll(reply(0, 1, answered));

        ImageView yes = (ImageView) choice(row(1), 0, R.id.radioButton);
        ImageView no = (ImageView) choice(row(1), 1, R.id.radioButton);
        assertEquals(R.drawable.radio_off, shadowOf(yes.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.radio_on, shadowOf(no.getDrawable()).getCreatedFromResId());
        yes.performClick();
        assertEquals(202, (int) get.getPoll().getQuestions().get(1).getAnswerValue().get(0).getWfPollAnswerId());
        assertFalse(activity.findViewById(R.id.btnaceptar).isEnabled());
    }

    @Test
    public void oneQuestionAtATimeStopsOnMandatoryAndSavesAtTheEnd() throws Exception {
        String two = "[{'id':12,'question':'¿Le atendieron a tiempo?','answer_type':2,'mandatory':1,"
                + "'answers':[{'id':201,'answer_text':'Sí'},{'id':202,'answer_text':'No'}]},"
                + "{'id':11,'question':'¿Algún comentario?','answer_type':1,'mandatory':0}]";
        startPoll(reply(1, 0, two));
        View next = activity.findViewById(R.id.btnavanzar);

        next.performClick();
        assertEquals(activity.getString(R.string.answer_poll_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals("¿Le atendieron a tiempo?", ((TextView) activity.findViewById(R.id.poll_question)).getText().toString());

        ListView answers = activity.findViewById(R.id.ListViewQuestions);
        answers.getAdapter().getView(1, null, answers).findViewById(R.id.radioButton).performClick();
        next.performClick();
        ((EditText) activity.findViewById(R.id.editTextQuestion)).setText("Todo bien");
        next.performClick();
        clickYes();

        JsonNode questions = request((SyncHandler) field("handlerSavePoll")).get("wf_poll").get("questions");
        assertEquals(202, questions.get(0).get("answers_values").get(0).get("wf_poll_answer_id").asInt());
        assertEquals("Todo bien", questions.get(1).get("answers_values").get(0).get("answer_text").asText());
    }
}
