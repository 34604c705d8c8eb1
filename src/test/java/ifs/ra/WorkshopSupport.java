package ifs.ra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Function;

import ifs.ra.obj.Averia;

import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;

/** Set-up for the workshop tests: workfiles received at reception, made through the app's own server calls. */
public final class WorkshopSupport {

    private WorkshopSupport() {
    }

    /** Runs one server call through the app's handler made by the factory and returns it when it has answered. */
    public static <H extends SyncHandler> H call(Function<SyncHandlerDelegate, H> factory) {
        boolean[] done = new boolean[2];
        H handler = factory.apply(new SyncHandlerDelegate() {
            @Override
            public void catchHandlerMessage(SyncHandler h) {
                done[0] = true;
            }

            @Override
            public void syncDone(boolean ok, SyncHandler h) {
                done[0] = true;
                done[1] = ok;
            }
        });
        handler.start();
        TestSupport.waitFor(() -> done[0]);
        if (!done[1]) throw new AssertionError(handler.getClass().getSimpleName() + " failed: " + handler.getErrorMessage());
        return handler;
    }

    /**
     * Opens a reception of the seeded vehicle with the customer's requested actions and finishes it,
     * so that its workfile reaches the workshop (status 2).
     */
    public static SyncHandlerAddRA receivedWorkfile(long vehicleId, String... actions) {
        SyncHandlerAddRA ra = call(d -> {
            SyncHandlerAddRA h = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), d);
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa("1");
            h.setId_receptor(Globals.getvUserID());
            return h;
        });
        if (actions.length > 0) call(d -> {
            SyncHandlerUpdateAverias h = new SyncHandlerUpdateAverias(RuntimeEnvironment.getApplication(), d);
            ArrayList<Averia> list = new ArrayList<>();
            for (String a : actions) {
                Averia averia = new Averia(a, 1);
                averia.setId(0L);
                list.add(averia);
            }
            h.setId_ra_recepcion(ra.getId());
            h.setSource(0);
            h.setAverias(list);
            return h;
        });
        call(d -> {
            SyncHandlerUpdateRecepcion h = new SyncHandlerUpdateRecepcion(RuntimeEnvironment.getApplication(), d);
            h.setId_ra_recepcion(ra.getId());
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa("1");
            h.setKms(ra.getKms());
            h.setNor("OR" + ra.getId());
            h.setRunningHours(0.0);
            h.setFinalizada(true);
            return h;
        });
        return ra;
    }

    /** The text of every TextView under the view, one a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The text of a row of the list, as its adapter draws it. */
    public static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list));
    }

    /** The text the latest dialog shows. */
    public static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps a button of the latest dialog (the app's dialogs are plain Dialogs with btnContinue / btnCancel). */
    public static void press(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }
}
