package ifs.ra;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Stream;

import ifs.ra.activities.Agenda;
import ifs.ra.activities.DeliveryActivity;
import ifs.ra.activities.DeliveryPreview;
import ifs.ra.activities.LegalTextGroup;
import ifs.ra.obj.Delivery;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import ifs.ra.sync.SyncHandlerUpdateIPVDetalle;

/** Steps the signing tests share: a delivery of 1234ABC ready to sign, its preview once loaded, the legal texts accepted, a stroke on a pad. */
public final class SigningSupport {

    private SigningSupport() {
    }

    /** A workfile for 1234ABC (its reception made from appointment 1), as the homes create it: returns the answered call. */
    public static SyncHandlerAddRA receptionOf1234ABC() {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerAddRA reception = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), reply);
        reception.setMatricula("1234ABC");
        reception.setId_matricula("1");
        reception.setId_empresa("1");
        reception.setId_cliente("1");
        reception.setId_receptor("1");
        reception.setId_schedule(1L);
        assertTrue(reply.run(reception));
        return reception;
    }

    /** Searches 1234ABC in the agenda and taps its new reception, which offers the delivery under way: the delivery screen it starts. */
    public static Intent deliveryFromTheAgenda(Agenda agenda) {
        ReceptionSupport.search(agenda, "1234ABC");
        TestSupport.tap(agenda, R.id.btnuevo);
        assertTrue(TestSupport.dialogText().contains(agenda.getString(R.string.title_delivery_available)));
        TestSupport.confirm();
        return ReceptionSupport.waitForStarted(agenda, DeliveryActivity.class);
    }

    /** The workfile's new delivery, as the homes create it. */
    public static Delivery newDelivery(long workfileId) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerAddDelivery add = new SyncHandlerAddDelivery(RuntimeEnvironment.getApplication(), reply);
        add.workfile_id = workfileId;
        assertTrue(reply.run(add));
        Delivery delivery = new Delivery();
        delivery.setId(add.id);
        delivery.setStatus(1);
        return delivery;
    }

    /** Marks the delivery's mandatory checklist item done, so that the delivery can be signed. */
    public static void checklistDone(Delivery delivery) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDeliveryInfo info = new SyncHandlerGetDeliveryInfo(RuntimeEnvironment.getApplication(), reply);
        info.setId(delivery.getId());
        assertTrue(reply.run(info));
        SyncHandlerUpdateIPVDetalle done = new SyncHandlerUpdateIPVDetalle(RuntimeEnvironment.getApplication(), reply);
        done.setId(String.valueOf(info.checklists.get(0).getMaestros().get(0).getDetalles().get(1).getId()));
        done.status = 1;
        assertTrue(reply.run(done));
    }

    /** Opens the delivery preview the delivery screen started and waits until the delivery's data (its vehicle) and the preview's own loading are over. */
    public static DeliveryPreview preview(Intent previewIntent) {
        DeliveryPreview preview = Robolectric.buildActivity(DeliveryPreview.class, previewIntent).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && ReflectionHelpers.getField(preview, "progressDialog") == null
                && ((Number) ReflectionHelpers.getField(preview, "vehicle_id")).longValue() > 0
                && Stream.of("handlerGetTextoLegal", "handlerGetDeliveryInfo", "handlerGetListaWFTrack", "handlerGetVehicleClients")
                        .allMatch(call -> ReflectionHelpers.getField(preview, call) == null));
        return preview;
    }

    /** Opens the legal texts screen started with this intent and accepts each text: returns it, finished. */
    public static LegalTextGroup acceptLegalTexts(Intent legalIntent) {
        LegalTextGroup legal = Robolectric.buildActivity(LegalTextGroup.class, legalIntent).setup().get();
        while (!legal.isFinishing()) {
            View next = legal.findViewById(R.id.btnNext);
            TestSupport.tap(next.getVisibility() == View.VISIBLE ? next : legal.findViewById(R.id.btncorrecto));
        }
        return legal;
    }

    /** Draws a stroke on the signature pad, as the signer does. */
    public static void draw(View pad) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }
}
