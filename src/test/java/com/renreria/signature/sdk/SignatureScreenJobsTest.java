/*
 * Drives the signature SDK through Robolectric as the app's screens do. Two tests feed synthetic
 * touch events into SignatureCaptureView and read back the PenData it records. They show that
 * input counts only once the surface has been sized and, for fingers, only with touch enabled. A
 * third test sets the placeholder licence on Signature and checks that it is refused and that no
 * licence token is stored. It then checks that signature generation, bitmap rendering and sig text
 * each fail with "Invalid license".
 */
package com.renreria.signature.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.signature.sdk.exception.SignatureSDKException;
import com.valnevel.pad.PenData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signature SDK as the app's signature screens use it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureScreenJobsTest {

    /**
     * Builds one event with a fixed down time of 1000 and the given event time, so each recorded
     * point's time equals the time passed here; recycling after dispatch returns the event to the
     * platform's pool.
     */
    private static void touch(SignatureCaptureView view, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(1000, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void captureViewRecordsTheStrokesAsPenData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureCaptureView canvas = new SignatureCaptureView(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(200, 100));
        canvas.setInkWidth(5F);
        canvas.setInkColor(Color.BLACK);
        canvas.setTouchEnabled(true);
        // Without this surface change the view drops touches (see the next test), and its 200 by
        // 100 size bounds the recorded coordinates.
        shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, 200, 100);

        touch(canvas, MotionEvent.ACTION_DOWN, 1000, 10, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 1016, 60, 45);
        // This point lies outside the view: x 250 and y -5 are recorded as 200 and 0, clamped to
        // the 200 by 100 surface.
        touch(canvas, MotionEvent.ACTION_MOVE, 1032, 250, -5);
        touch(canvas, MotionEvent.ACTION_UP, 1048, 150, 80);

        List<PenData> pen = canvas.getPenDataList();
        assertEquals(4, pen.size());
        float[][] expected = {{10, 20}, {60, 45}, {200, 0}, {150, 80}};
        for (int i = 0; i < 4; i++) {
            // Times step by 16: 1000, 1016, 1032, 1048, matching the dispatched events.
            assertEquals(1000 + 16 * i, pen.get(i).getTime());
            assertEquals(expected[i][0], pen.get(i).getX(), 0f);
            assertEquals(expected[i][1], pen.get(i).getY(), 0f);
            // Only the ACTION_UP point at index 3 has isSw false; the down and move points have it
            // true.
            assertEquals(i < 3, pen.get(i).isSw());
        }
        assertTrue(canvas.hasFingerPoints());

        canvas.clear();
        assertTrue(canvas.getPenDataList().isEmpty());
    }

    @Test
    public void touchIsIgnoredUntilTheSurfaceExistsAndFingersNeedTouchEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureCaptureView canvas = new SignatureCaptureView(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(200, 100));
        canvas.setTouchEnabled(true);
        // Touch is enabled but the surface does not exist yet, so nothing is recorded.
        touch(canvas, MotionEvent.ACTION_DOWN, 1000, 10, 20);
        assertTrue(canvas.getPenDataList().isEmpty());

        canvas.setTouchEnabled(false);
        shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, 200, 100);
        // The surface is now sized but touch is disabled, so the finger touch is still dropped and
        // no finger points are reported.
        touch(canvas, MotionEvent.ACTION_DOWN, 1000, 10, 20);
        assertTrue(canvas.getPenDataList().isEmpty());
        assertFalse(canvas.hasFingerPoints());
    }

    @Test
    public void placeholderLicenceIsRefusedAndEveryGuardedJobRefusesToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Signature signature = new Signature(activity);

        SignatureSDKException refused = assertThrows(SignatureSDKException.class,
                () -> signature.setLincense("RENRERIA_SIGNATURE_SDK_LICENSE_PLACEHOLDER"));
        assertEquals("Invalid license token payload data.", refused.getMessage());
        // The refused licence leaves no token in LicenseBootstrap, and each guarded call below
        // then fails with the same message.
        assertNull(LicenseBootstrap.getLicenseToken());

        List<PenData> pen = new java.util.ArrayList<>();
        pen.add(new PenData(1000, 10, 20, 1f, true, true));
        pen.add(new PenData(1016, 60, 45, 1f, true, true));
        // Even with pen data supplied, generation fails with the licence message.
        assertEquals("Invalid license", assertThrows(SignatureSDKException.class,
                () -> signature.generateSignature(null, null, pen, 200, 100, "Ana", "Recepción")).getMessage());
        assertEquals("Invalid license", assertThrows(SignatureSDKException.class,
                () -> signature.renderBitmapToBase64(400, 400, ImageType.PNG, 5f, Color.BLACK, Color.WHITE, 0f, 0f, 0x490000)).getMessage());
        assertEquals("Invalid license", assertThrows(SignatureSDKException.class, signature::getSigText).getMessage());
    }
}
