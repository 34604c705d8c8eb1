package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.TestSupport;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import stubserver.StubServer;

/** Reception flow C, its end: road test, comments, OCW, negotiation, report and signature, poll, courtesy car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReceptionEndJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ReceptionSupport.startServer();
    }

    @After
    public void tearDown() {
        ReceptionSupport.stopServer(server);
    }

    @Test
    public void c19AddAReceptionComment() {
        MainActivity main = ReceptionSupport.newReception("5519CMT");
        TestSupport.tap(main, R.id.btscomments);
        Intent opened = ReceptionSupport.waitForStarted(main, CommentActivity.class);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.shown(comments, R.id.tvEmptyComment);
        TestSupport.type(comments, R.id.etCommentMain, "Ruido en la suspension delantera");
        TestSupport.tap(comments, R.id.btnAddComment);
        LinearLayout rows = comments.findViewById(R.id.llCommentsContatiner);
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && !TestSupport.dialogShowing());
        assertEquals("RUIDO EN LA SUSPENSION DELANTERA",
                ((TextView) TestSupport.shown(rows.getChildAt(0).findViewById(R.id.etComment))).getText().toString().toUpperCase());
        assertEquals("Ana Ruiz", ((TextView) TestSupport.shown(rows.getChildAt(0).findViewById(R.id.tvUser))).getText().toString());

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetWorkfileComment stored = new SyncHandlerGetWorkfileComment(RuntimeEnvironment.getApplication(), reply);
        stored.workfile_id = main.recepcion.getWorkfileId();
        assertTrue(reply.run(stored));
        assertEquals(1, stored.comments.size());
        assertEquals("RUIDO EN LA SUSPENSION DELANTERA", stored.comments.get(0).getComment().toUpperCase());
    }
}
