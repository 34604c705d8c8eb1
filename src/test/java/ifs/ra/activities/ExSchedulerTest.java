package ifs.ra.activities;

import static ifs.ra.WorkshopSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ifs.ra.R;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import stubserver.StubServer;

/** D1: the workshop's home lists the workfiles received at reception, by status and date, and finds one by plate. */
@RunWith(RobolectricTestRunner.class)
public class ExSchedulerTest {
    private StubServer server;
    private ExScheduler home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Intent intent = TestSupport.login("taller", "taller1");
        WorkshopSupport.receivedWorkfile(1);
        WorkshopSupport.receivedWorkfile(3);
        home = Robolectric.buildActivity(ExScheduler.class, intent).setup().get();
        list = home.findViewById(R.id.lvlistarecepciones);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsReceivedWorkfilesAndFindsOneByPlate() {
        assertTrue(row(list, 0).contains(home.getString(R.string.workfile_status_2)));
        TestSupport.type(home, R.id.etSearch, "9012 GHJ");
        home.findViewById(R.id.btnbuscar).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, 0).contains("Tauro - Carga 3.5\n9012GHJ"));
    }

    @Test
    public void untickingAStatusLeavesItsWorkfilesOut() {
        Spinner status = home.findViewById(R.id.spstatus);
        CheckBox received = (CheckBox) status.getAdapter().getDropDownView(0, null, status).findViewById(R.id.cbStatus);
        assertEquals(home.getString(R.string.workfile_status_2), received.getText().toString());
        received.setChecked(false);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        received.setChecked(true);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aStartDateAfterTheReceptionsLeavesThemOut() {
        home.findViewById(R.id.tvStartDateData).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DateSelector.class.getName(), picker.getComponent().getClassName());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("fecha", day));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
