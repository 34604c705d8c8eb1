package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.TestSupport;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AgendaJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** B1: the day's appointments show on the calendar at their hour; the next day shows its own. */
    @Test
    public void calendarShowsTheDaysAppointmentsAtTheirHour() {
        Agenda agenda = openAgenda();
        Map<String, Float> today = calendar(agenda);
        assertAtHour(today, "Carlos", 9);
        assertAtHour(today, "Transportes Rio", 11);

        agenda.findViewById(R.id.btnNextMonth).performClick();
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        Map<String, Float> tomorrow = calendar(agenda);
        assertAtHour(tomorrow, "Carlos", 10);
        assertFalse(tomorrow.containsKey("Transportes Rio"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        assertTrue(tomorrow.containsKey(new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(day.getTime())));
    }

    /** B7: tapping an appointment with a known vehicle hands a new reception for it back to MainActivity. */
    @Test
    public void tappingAnAppointmentStartsItsReception() {
        Agenda agenda = openAgenda();
        tap(agenda, calendar(agenda), "Carlos");
        TestSupport.waitFor(agenda::isFinishing);
        Intent result = shadowOf(agenda).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(agenda).getResultCode());
        assertEquals("+", result.getStringExtra("accion"));
        assertEquals(1L, result.getLongExtra("id_schedule", 0));
        assertEquals("1234ABC", ((Vehicle) result.getParcelableExtra("matricula")).getPlate());
    }

    /** Logs the advisor in and opens the agenda with the extras MainActivity passes. */
    static Agenda openAgenda() {
        Intent home = TestSupport.login("asesor", "asesor1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Agenda.class);
        intent.putExtra("IDEMPRESA", home.getStringExtra("IDEMPRESA"));
        intent.putExtra("marcas", Globals.getvBrands());
        intent.putExtra("bastidorws", Globals.getvWsBastidor());
        intent.putExtra("empreses", home.getSerializableExtra("empreses"));
        intent.putExtra("action_types", Globals.getvActionTypes(RuntimeEnvironment.getApplication()));
        intent.putExtra("rejection_reasons", Globals.getvRejectionReasons(RuntimeEnvironment.getApplication()));
        intent.putExtra("nobotonatras", false);
        intent.putExtra("IDRECEPCION", new Recepcion().getId());
        Agenda agenda = Robolectric.buildActivity(Agenda.class, intent).setup().get();
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        return agenda;
    }

    /** Draws the calendar as the screen does; returns each text written on it with its height. */
    static Map<String, Float> calendar(Agenda agenda) {
        View cal = agenda.findViewById(R.id.weekView);
        cal.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cal.layout(0, 0, 800, 4000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 4000, Bitmap.Config.ARGB_8888));
        cal.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        Map<String, Float> texts = new HashMap<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++)
            texts.put(shadow.getDrawnTextEvent(i).text, shadow.getDrawnTextEvent(i).y);
        return texts;
    }

    private static void assertAtHour(Map<String, Float> calendar, String text, int hour) {
        float y = calendar.get(text);
        assertTrue(text, y > calendar.get(String.format(Locale.getDefault(), "%02d:00", hour))
                && y < calendar.get(String.format(Locale.getDefault(), "%02d:00", hour + 1)));
    }

    /** Taps the calendar where the text is written, as the user taps an appointment. */
    static void tap(Agenda agenda, Map<String, Float> calendar, String text) {
        View cal = agenda.findViewById(R.id.weekView);
        float y = calendar.get(text) - 2;
        long now = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }
}
