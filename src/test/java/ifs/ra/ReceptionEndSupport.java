package ifs.ra;

import android.content.Intent;

import org.robolectric.Robolectric;

import ifs.ra.activities.Agenda;
import ifs.ra.activities.MainActivity;
import ifs.ra.activities.Pedirdatos;

/** The reception end tests' way in for the advisors whose settings open gated jobs (see ReceptionSupport for asesor). */
public final class ReceptionEndSupport {

    private ReceptionEndSupport() {
    }

    private static Agenda agenda(MainActivity main, Intent opened, String plate) {
        Agenda agenda = Robolectric.buildActivity(Agenda.class, opened).setup().get();
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        TestSupport.type(agenda, R.id.etMatricula, plate);
        TestSupport.tap(agenda, R.id.btnbuscar);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        return agenda;
    }

    private static MainActivity opened(MainActivity main) {
        TestSupport.waitFor(() -> ReceptionSupport.mainFragment(main) != null && !main.recepcion.getId().isEmpty() && !TestSupport.dialogShowing());
        return main;
    }

    /** As ReceptionSupport.newReception, for another advisor: a new plate registered through Pedirdatos. */
    public static MainActivity newReception(String user, String password, String plate) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user, password)).setup().get();
        Intent opened = ReceptionSupport.waitForStarted(main, Agenda.class);
        Agenda agenda = agenda(main, opened, plate);
        TestSupport.waitFor(TestSupport::dialogShowing);
        TestSupport.confirm();
        Intent form = ReceptionSupport.waitForStarted(agenda, Pedirdatos.class);
        Pedirdatos pedir = Robolectric.buildActivity(Pedirdatos.class, form).setup().get();
        TestSupport.type(pedir, R.id.emarcas, "solara");
        TestSupport.type(pedir, R.id.emodelo, "Cumbre");
        TestSupport.type(pedir, R.id.enombre, "Lucia");
        TestSupport.type(pedir, R.id.eapellido1, "Perez");
        TestSupport.tap(pedir, R.id.baceptar);
        TestSupport.waitFor(pedir::isFinishing);
        ReceptionSupport.returnResult(agenda, form, pedir);
        TestSupport.waitFor(agenda::isFinishing);
        ReceptionSupport.returnResult(main, opened, agenda);
        return opened(main);
    }

    /** Logs in, finds a known plate in the agenda and starts its new reception with the agenda's new button. */
    public static MainActivity existingReception(String user, String password, String plate) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user, password)).setup().get();
        Intent opened = ReceptionSupport.waitForStarted(main, Agenda.class);
        Agenda agenda = agenda(main, opened, plate);
        TestSupport.tap(agenda, R.id.btnuevo);
        TestSupport.waitFor(agenda::isFinishing);
        ReceptionSupport.returnResult(main, opened, agenda);
        return opened(main);
    }
}
