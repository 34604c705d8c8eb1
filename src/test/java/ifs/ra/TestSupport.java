package ifs.ra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import ifs.ra.activities.Login;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import stubs.keystore.AndroidKeyStoreStandIn;
import stubserver.StubServer;

/** What the app's tests share: the stand-in server on a free port, waiting for server calls, logging in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points the app's host setting at it, as Preferencias does. */
    public static StubServer startServer() throws IOException {
        resetState();
        AndroidKeyStoreStandIn.install();
        Globals.isLoginOut = false;
        Globals.vPingHost = "127.0.0.1";
        StubServer server = StubServer.start(0);
        Globals.setvHostBD(RuntimeEnvironment.getApplication(), server.url());
        startProviders();
        return server;
    }

    /**
     * Starts the app as Android does: in its own process, named after its package (Robolectric
     * leaves the application's process name empty, and WorkManager runs work only in the app's
     * process), with the start-up provider the manifest declares (Robolectric creates none):
     * androidx.startup's, which initialises WorkManager.
     */
    public static void startProviders() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        ShadowApplication.setProcessName(packageName);
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = packageName;
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** The app's static state (session values, cached preferences, theme colours, upload queues, screen flags). */
    private static final String[] STATIC_STATE = {"ifs.ra.Globals", "ifs.ra.Utils", "ifs.ra.Theme", "ifs.ra.amazon.AmazonHelper",
            "ifs.ra.activities.Agenda", "ifs.ra.activities.ExScheduler", "ifs.ra.activities.MediaGallery", "ifs.ra.fragments.ExMainFragment",
            "ifs.ra.obj.Dni", "ifs.polls.utils.Globals", "ifs.polls.utils.Utils", "ifs.polls.utils.Theme",
            "androidx.startup.AppInitializer", "androidx.work.impl.WorkManagerImpl"};

    private static Map<Field, Object> staticsAtStart;

    /**
     * Each test starts from a clean app: the app's static values as their classes first had them
     * in this sandbox (Robolectric keeps one sandbox, and so one copy of each class, for many test
     * classes), and Robolectric's app-wide list of started screens emptied.
     */
    public static void resetState() {
        try {
            if (staticsAtStart == null) {
                staticsAtStart = new HashMap<>();
                for (String name : STATIC_STATE) {
                    for (Field field : Class.forName(name).getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                        field.setAccessible(true);
                        staticsAtStart.put(field, field.get(null));
                    }
                }
            } else {
                for (Map.Entry<Field, Object> value : staticsAtStart.entrySet()) value.getKey().set(null, value.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The upload queue's listeners: screens of earlier tests.
        ReflectionHelpers.<List<?>>getStaticField(AmazonHelper.class, "listeners").clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Waits until the app has started a screen of this class and takes it off Robolectric's
     * app-wide list of started screens; anything else started meanwhile (the system's permission
     * request, a browser) stays on it.
     */
    public static Intent started(Class<? extends Activity> screen) {
        return startedForResult(screen).intent;
    }

    /** As {@link #started(Class)}, with the request code it was started with (-1 for none). */
    public static ShadowActivity.IntentForResult startedForResult(Class<? extends Activity> screen) {
        return take(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
    }

    /** Waits for the first started screen that matches, and takes it off Robolectric's list. */
    private static ShadowActivity.IntentForResult take(Predicate<Intent> wanted) {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<Intent> intents = ReflectionHelpers.getField(instrumentation, "startedActivities");
        List<ShadowActivity.IntentForResult> forResult = ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        Intent[] found = new Intent[1];
        waitFor(() -> {
            found[0] = intents.stream().filter(wanted).findFirst().orElse(null);
            return found[0] != null;
        });
        intents.remove(found[0]);
        for (ShadowActivity.IntentForResult asked : forResult) {
            if (asked.intent == found[0]) {
                forResult.remove(asked);
                return asked;
            }
        }
        return new ShadowActivity.IntentForResult(found[0], -1, null);
    }

    /**
     * The view with this id, as a person sees it: fails unless it is shown, has a size, and lies
     * inside the window or inside the reach of a scrolling parent that does.
     */
    public static <V extends View> V shown(Activity screen, int id) {
        V view = screen.findViewById(id);
        if (view == null) fail("no view " + screen.getResources().getResourceEntryName(id) + " on " + screen.getClass().getSimpleName());
        return shown(view);
    }

    public static <V extends View> V shown(V view) {
        shadowOf(getMainLooper()).idle();
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        if (!view.isShown()) fail(name + " is not shown");
        if (view.getWidth() <= 0 || view.getHeight() <= 0) fail(name + " has no size: " + view.getWidth() + "x" + view.getHeight());
        if (!inReach(view)) fail(name + " lies outside the window and outside any scrolling parent's reach");
        return view;
    }

    private static boolean inReach(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        if (at[0] < root.getWidth() && at[1] < root.getHeight() && at[0] + view.getWidth() > 0 && at[1] + view.getHeight() > 0) return true;
        for (android.view.ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View scroller = (View) parent;
            if (scroller.canScrollVertically(1) || scroller.canScrollVertically(-1) || scroller.canScrollHorizontally(1)
                    || scroller.canScrollHorizontally(-1)) return inReach(scroller);
        }
        return false;
    }

    /** Taps a view that shows (see {@link #shown(Activity, int)}) and lets the app handle the tap. */
    public static void tap(Activity screen, int id) {
        tap(shown(screen, id));
    }

    public static void tap(View view) {
        shown(view).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Server calls answer on their own threads: runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }

    /** Runs one of the app's server calls, made by make with the delegate it is given, and waits for its answer. */
    public static <H extends SyncHandler> H call(Function<SyncHandlerDelegate, H> make) {
        AtomicBoolean done = new AtomicBoolean();
        H handler = make.apply(new SyncHandlerDelegate() {
            public void syncDone(boolean ok, SyncHandler h) {
                done.set(true);
            }

            public void catchHandlerMessage(SyncHandler h) {
                done.set(true);
            }
        });
        handler.start();
        waitFor(done::get);
        return handler;
    }

    /** Logs in through the Login screen and returns the intent of the home screen it starts. */
    public static Intent login(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etCuenta, "demo");
        type(login, R.id.etUsuario, user);
        type(login, R.id.etPassword, password);
        // Robolectric keeps one list of started screens for the whole app: the home is the first
        // screen of the app started from here on.
        shadowOf(login).clearNextStartedActivities();
        tap(login, R.id.btnEntrar);
        Intent home = take(intent -> intent.getComponent() != null).intent;
        shadowOf(login).clearNextStartedActivities();
        return home;
    }

    /** Logs in and starts the home screen Login routes the user to, which must be of this class. */
    public static <T extends Activity> T home(Class<T> screen, String user, String password) {
        Intent home = login(user, password);
        assertEquals(screen.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(screen, home).setup().get();
    }

    /** Starts a handler made with a {@link Done} delegate and waits until it has reported back. */
    public static Done call(SyncHandler handler) {
        Done done = (Done) handler.getDelegate();
        handler.start();
        waitFor(done::ended);
        return done;
    }

    /** A delegate that records how a server call ended, as a screen would see it. */
    public static final class Done implements SyncHandlerDelegate {
        public Boolean ok;
        public boolean caught;

        @Override
        public void catchHandlerMessage(SyncHandler handler) {
            caught = true;
        }

        @Override
        public void syncDone(boolean ok, SyncHandler handler) {
            this.ok = ok;
        }

        boolean ended() {
            return ok != null || caught;
        }
    }

    /** Runs one of the app's own server calls, to read back what the stand-in server now holds. */
    public static final class Reply implements SyncHandlerDelegate {
        private Boolean ok;

        @Override
        public void syncDone(boolean ok, SyncHandler handler) {
            this.ok = ok;
        }

        @Override
        public void catchHandlerMessage(SyncHandler handler) {
            ok = false;
        }

        /** Starts the handler (built with this reply as its delegate) and waits: true when the call succeeded. */
        public boolean run(SyncHandler handler) {
            ok = null;
            handler.start();
            waitFor(() -> ok != null);
            return ok;
        }
    }

    /** Whether the latest dialog (the progress dialog while a server call runs) still shows. */
    public static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The texts of the latest dialog that shows, one a line ("" when none shows). */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        if (dialogShowing()) collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    /**
     * Whether a list a screen fills from a server call without showing it yet (legal texts loaded
     * for a later step) has arrived: the user acts once the screen has it.
     */
    public static boolean loaded(Activity screen, String listField) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(listField);
            field.setAccessible(true);
            return !((java.util.List<?>) field.get(screen)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) shown(activity, id)).setText(text);
    }

    /** The message of the app's dialog on screen (Utils.showMessage, showTwoButtonsMessage), or "". */
    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvDialogMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps the continue (OK / yes) button of the app's dialog on screen. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
