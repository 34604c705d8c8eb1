package ifs.ra;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Stream;

import ifs.ra.activities.DeliveryPreview;
import ifs.ra.activities.LegalTextGroup;

/** Steps the signing tests share: the delivery preview once loaded, the legal texts accepted, a stroke on a pad. */
public final class SigningSupport {

    private SigningSupport() {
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
