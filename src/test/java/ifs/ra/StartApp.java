package ifs.ra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ifs.ra.activities.Login;
import stubs.keystore.AndroidKeyStoreStandIn;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The README's start command: starts the stand-in server on this machine, points the app's host
 * setting at it, starts the launcher activity (Login) in Robolectric and saves a screenshot of what
 * it shows to target/start.png (or the path given as the first argument), on a tablet-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Spinners report a selection as Android does: after layout, and only for an item their adapter holds.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        System.setProperty("will.library.path", new File("target/native/libInkingEngine.so").getAbsolutePath());
        if (args.length > 0) System.setProperty("start.screenshot", args[0]);
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            AndroidKeyStoreStandIn.install();
            Globals.setvHostBD(RuntimeEnvironment.getApplication(), server.url());
            Globals.vPingHost = "127.0.0.1";
            TestSupport.startProviders();
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            shadowOf(getMainLooper()).idle();
            View decor = login.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("start.screenshot", "target/start.png")).getAbsoluteFile();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Login shown against " + server.url() + "; screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
