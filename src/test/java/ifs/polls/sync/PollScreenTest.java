package ifs.polls.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ifs.polls.R;
import ifs.polls.models.WfPoll;
import ifs.polls.views.activities.MainActivity;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.SigningSupport;
import ifs.ra.TestSupport;
import ifs.ra.activities.Agenda;
import ifs.ra.activities.DeliveryActivity;
import ifs.ra.activities.DeliveryPreview;
import ifs.ra.activities.DeliverySignature;
import ifs.ra.activities.LegalTextGroup;
import ifs.ra.obj.Delivery;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerStatusWorkfile;

/**
 * The satisfaction poll the agenda offers once a delivery is closed, answered on the poll
 * screen, stored on the stand-in server, and shown read-only ("answered") when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class PollScreenTest extends ServerTest {

    @Test
    public void pollOfferedAfterTheDeliveryIsAnsweredStoredAndThenShownAnswered() {
        Agenda agenda = advisorAgenda();
        Intent closed = closeADelivery(agenda);

        // The agenda offers the delivery poll; yes opens the poll screen.
        shadowOf(agenda).callOnActivityResult(69, Activity.RESULT_OK, closed);
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(agenda.getString(ifs.ra.R.string.answer_poll)));
        TestSupport.confirm();
        ShadowActivity.IntentForResult asked = TestSupport.startedForResult(MainActivity.class);
        assertEquals(65, asked.requestCode);

        MainActivity poll = openPoll(asked.intent);
        assertEquals("Encuesta de entrega", ((TextView) TestSupport.shown(poll, R.id.tvDialogTitle)).getText().toString());
        // The title is drawn in the app's text colour, which the agenda hands on.
        assertEquals(ifs.ra.Theme.getTextColor(), ((TextView) poll.findViewById(R.id.tvDialogTitle)).getCurrentTextColor());
        View question = ((ListView) poll.findViewById(R.id.listaquestions)).getChildAt(0);
        assertEquals("¿Le explicamos los trabajos realizados?", ((TextView) question.findViewById(R.id.poll_question)).getText().toString());
        TestSupport.tap(answer(question, 1));   // No
        TestSupport.tap(poll, R.id.btnaceptar);
        TestSupport.confirm();                  // save the poll
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals("Gracias por confiar en nosotros"));
        TestSupport.confirm();
        assertTrue(poll.isFinishing());
        shadowOf(agenda).receiveResult(asked.intent, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());

        // The stand-in holds the answer and the poll as answered: it is not offered again.
        Reply reply = new Reply();
        SyncHandlerGetPoll stored = new SyncHandlerGetPoll(agenda, reply);
        stored.setWorkfileId(closed.getLongExtra("workfile_id", 0));
        stored.setSource(5);
        stored.setBrandId(closed.getLongExtra("brand_id", 0));
        stored.setCompanyId(closed.getLongExtra("company_id", 0));
        stored.start();
        TestSupport.waitFor(() -> reply.done);
        WfPoll answered = stored.getPoll();
        assertEquals(1, answered.getState());
        assertEquals(4, (int) answered.getQuestions().get(0).getAnswerValue().get(0).getWfPollAnswerId());
        SyncHandlerCheckPoll check = TestSupport.call(d -> {
            SyncHandlerCheckPoll h = new SyncHandlerCheckPoll(agenda, d);
            h.workfile_id = closed.getLongExtra("workfile_id", 0);
            h.source = 5;
            h.brand_id = closed.getLongExtra("brand_id", 0);
            h.branch_id = closed.getLongExtra("company_id", 0);
            return h;
        });
        assertEquals(0, check.poll_value);

        // Opened again, the poll shows its answer and can't be saved again.
        MainActivity again = openPoll(asked.intent);
        View row = ((ListView) again.findViewById(R.id.listaquestions)).getChildAt(0);
        assertEquals(R.drawable.radio_on, shadowOf(((ImageView) answer(row, 1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.radio_off, shadowOf(((ImageView) answer(row, 0)).getDrawable()).getCreatedFromResId());
        assertFalse(TestSupport.shown(again, R.id.btnaceptar).isEnabled());
    }

    // ---------------------------------------------------------------------------------------

    /** Logs in as the advisor whose branch signs on the plain pad, and follows MainActivity on to the Agenda it opens. */
    private static Agenda advisorAgenda() {
        return ReceptionSupport.agenda(TestSupport.login("firma", "firma1"));
    }

    /**
     * A delivery of 1234ABC, opened from the agenda, with its checklist done, signed
     * on the plain pad and closed: what the delivery screen hands back to the agenda, its workfile
     * now delivered (status 11).
     */
    private static Intent closeADelivery(Agenda agenda) {
        Delivery delivery = SigningSupport.newDelivery(SigningSupport.receptionOf1234ABC().getWorkfileId());
        SigningSupport.checklistDone(delivery);

        DeliveryActivity screen = Robolectric.buildActivity(DeliveryActivity.class, SigningSupport.deliveryFromTheAgenda(agenda)).setup().get();
        TestSupport.waitFor(() -> screen.progressDialog == null);
        TestSupport.tap(screen, ifs.ra.R.id.btnFirma);
        Intent previewIntent = TestSupport.started(DeliveryPreview.class);
        DeliveryPreview preview = SigningSupport.preview(previewIntent);
        // The preview asks for the legal texts as it opens; the signer starts once they are there.
        TestSupport.waitFor(() -> TestSupport.loaded(preview, "textoslegales"));
        TestSupport.tap(preview, ifs.ra.R.id.btnfirma);

        Intent legalIntent = TestSupport.started(LegalTextGroup.class);
        LegalTextGroup legal = SigningSupport.acceptLegalTexts(legalIntent);
        shadowOf(preview).receiveResult(legalIntent, shadowOf(legal).getResultCode(), shadowOf(legal).getResultIntent());

        Intent signIntent = TestSupport.started(DeliverySignature.class);
        DeliverySignature sign = Robolectric.buildActivity(DeliverySignature.class, signIntent).setup().get();
        SigningSupport.draw(TestSupport.shown(sign, ifs.ra.R.id.dlcFirma));
        TestSupport.tap(sign, ifs.ra.R.id.btncorrecto);
        assertTrue(shadowOf(sign).getResultIntent().getStringExtra("signature").length() > 0);
        shadowOf(preview).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(screen).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        TestSupport.waitFor(screen::isFinishing);
        Intent closed = shadowOf(screen).getResultIntent();
        SyncHandlerStatusWorkfile workfile = TestSupport.call(d -> {
            SyncHandlerStatusWorkfile h = new SyncHandlerStatusWorkfile(agenda, d);
            h.setId(closed.getLongExtra("workfile_id", 0));
            return h;
        });
        assertEquals(11, workfile.getStatus());
        return closed;
    }

    /** Opens the poll screen with the agenda's intent and waits for the poll from the server. */
    private static MainActivity openPoll(Intent intent) {
        MainActivity poll = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> poll.findViewById(R.id.listaquestions) != null
                && ((ListView) poll.findViewById(R.id.listaquestions)).getChildCount() > 0);
        return poll;
    }

    /** The choice button of the answer at position i in a question row. */
    private static View answer(View row, int i) {
        return ((LinearLayout) row.findViewById(R.id.llAnswers)).getChildAt(i).findViewById(R.id.radioButton);
    }

    /** The delegate of one of the poll module's own server calls, to read back what the stand-in holds. */
    private static final class Reply implements SyncHandlerDelegate {
        boolean done;

        public void syncDone(boolean success, SyncHandler handler) {
            assertTrue(success);
            done = true;
        }

        public void catchHandlerMessage(SyncHandler handler) {
            throw new AssertionError(handler.getErrorMessage());
        }
    }
}
