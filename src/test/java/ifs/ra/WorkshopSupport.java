package ifs.ra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.Function;

import ifs.ra.activities.ExActivity;
import ifs.ra.activities.ExScheduler;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;

import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateReparation;
import ifs.ra.sync.SyncHandlerUpdateKitTipo;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import ifs.ra.sync.SyncHandlerGetReparation;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;

/** Set-up for the workshop tests: workfiles received at reception, made through the app's own server calls. */
public final class WorkshopSupport {

    private WorkshopSupport() {
    }

    private static long firstAction;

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
     * Opens a reception of the seeded vehicle with the customer's requested actions, accepted, and
     * finishes it, so that its workfile reaches the workshop (status 2).
     */
    public static SyncHandlerAddRA receivedWorkfile(long vehicleId, String... actions) {
        SyncHandlerAddRA ra = call(d -> {
            SyncHandlerAddRA h = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), d);
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa("1");
            h.setId_receptor(Globals.getvUserID());
            return h;
        });
        SyncHandlerUpdateAverias lines = actions.length == 0 ? null : addActions(ra.getId(), actions);
        if (lines != null) firstAction = lines.getAveriasUpdated().get(0).getId();
        // The customer accepted them at reception.
        if (lines != null) for (Averia a : lines.getAveriasUpdated()) call(d -> {
            SyncHandlerUpdateActionStatus h = new SyncHandlerUpdateActionStatus(RuntimeEnvironment.getApplication(), d);
            h.setId(a.getId());
            h.setStatus(3);
            return h;
        });
        finishReception(ra, vehicleId);
        return ra;
    }

    /** Saves the reception's new action lines, one for each text, as MainActivity sends them. */
    public static SyncHandlerUpdateAverias addActions(String receptionId, String... actions) {
        return call(d -> {
            SyncHandlerUpdateAverias h = new SyncHandlerUpdateAverias(RuntimeEnvironment.getApplication(), d);
            ArrayList<Averia> list = new ArrayList<>();
            for (String a : actions) {
                Averia averia = new Averia(a, 1);
                averia.setId(0L);
                list.add(averia);
            }
            h.setId_ra_recepcion(receptionId);
            h.setSource(0);
            h.setAverias(list);
            return h;
        });
    }

    /** Saves the reception of the vehicle as finished (its workfile number OR + id), as MainActivity does once it is signed. */
    public static void finishReception(SyncHandlerAddRA ra, long vehicleId) {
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

    /** Taps a button of the latest dialog (the app's dialogs are plain Dialogs with btnContinue / btnCancel). */
    public static void press(int buttonId) {
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    /** A received workfile whose extension the workshop has opened and closed (Extension/ADD, then EDIT status 1). */
    public static SyncHandlerAddRA repairedWorkfile(long vehicleId, String... actions) {
        SyncHandlerAddRA ra = receivedWorkfile(vehicleId, actions);
        Reparation extension = call(d -> {
            SyncHandlerAddReparation h = new SyncHandlerAddReparation(RuntimeEnvironment.getApplication(), d);
            h.setWorkfileId(ra.getWorkfileId());
            return h;
        }).getReparation();
        extension.setStatus(1);
        call(d -> {
            SyncHandlerUpdateReparation h = new SyncHandlerUpdateReparation(RuntimeEnvironment.getApplication(), d);
            h.setReparation(extension);
            return h;
        });
        return ra;
    }

    /**
     * Opens the workfile from the workshop's home the way the user does: ExScheduler (which loads the
     * branch's settings) lists it, its row is tapped, and ExActivity loads its extension.
     */
    public static ExActivity openWorkfile(Intent home, SyncHandlerAddRA ra) {
        ExScheduler scheduler = Robolectric.buildActivity(ExScheduler.class, home).setup().get();
        ListView list = scheduler.findViewById(R.id.lvlistarecepciones);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && Globals.getvExtensionMandatoryFields() != null);
        int row = 0;
        while (!((Recepcion) list.getAdapter().getItem(row)).getId().equals(ra.getId())) row++;
        shadowOf(list).performItemClick(row);
        ExActivity ex = Robolectric.buildActivity(ExActivity.class, shadowOf(scheduler).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ex.reparation.getId() != null && ex.reparation.getId() > 0 && ex.getFragmentManager().findFragmentById(R.id.container) != null);
        shadowOf(ex).clearNextStartedActivities();
        return ex;
    }

    /** Opens the home's status filter as a person does (a second tap leaves it open) and returns a row's check box. */
    public static CheckBox statusRow(ExScheduler home, int position) {
        TestSupport.tap(home, R.id.spstatus);
        ListView rows = ReflectionHelpers.<ListPopupWindow>getField(home.findViewById(R.id.spstatus), "mPopup").getListView();
        return TestSupport.shown(rows.getChildAt(position).findViewById(R.id.cbStatus));
    }

    /** The home's date range and its distance from today outlive the screen: back to the first login's. */
    public static void resetHomeDates() {
        Context c = RuntimeEnvironment.getApplication();
        Globals.setvStartDate(c, 0L);
        Globals.setvEndDate(c, 0L);
        Globals.setvStartDayDiff(c, 0);
        Globals.setvEndDayDiff(c, 0);
        Globals.setvFirstTimeLogin(c, 0);
    }

    /** The workfile extension as the server now holds it, read through the app's own call (Extension/GET). */
    public static Reparation reparation(long id) {
        return call(d -> {
            SyncHandlerGetReparation h = new SyncHandlerGetReparation(RuntimeEnvironment.getApplication(), d);
            h.setId(id);
            return h;
        }).getReparation();
    }

    /** The checklist items the server still requires before the extension closes (its validation call). */
    public static ArrayList<Ipv> requiredChecks(long extensionId) {
        return call(d -> {
            SyncHandlerValidarDatosRecepcion h = new SyncHandlerValidarDatosRecepcion(RuntimeEnvironment.getApplication(), d);
            h.setId(String.valueOf(extensionId));
            h.setSource(1);
            return h;
        }).getIpvs();
    }

    /** Adds a catalogue kit to the reception's first action, as KitsTipo does at reception. */
    public static void addKit(SyncHandlerAddRA ra, long kitId) {
        call(d -> {
            SyncHandlerUpdateKitTipo h = new SyncHandlerUpdateKitTipo(RuntimeEnvironment.getApplication(), d);
            h.setId(String.valueOf(kitId));
            h.setIdRa(ra.getId());
            h.setUnidades(1);
            h.setActionId(firstAction);
            return h;
        });
    }

    /** Taps the item with this label in the latest popup menu. */
    public static void choose(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (!find(popup.getContentView(), label)) throw new AssertionError("no item " + label + " in\n" + text(popup.getContentView()));
    }

    private static boolean find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            TestSupport.tap((View) view.getParent());
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (find(group.getChildAt(i), label)) return true;
        }
        return false;
    }

    /** The drawable resource an ImageView was last given. */
    public static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
