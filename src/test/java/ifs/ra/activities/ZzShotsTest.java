package ifs.ra.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ifs.ra.Globals;
import ifs.ra.TestSupport;
import ifs.ra.TestSupport.Done;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerLogin;
import stubserver.StubServer;

/** Throwaway: screenshots of the reception end screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzShotsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void shot(Activity a, String name) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/rx/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String reception() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        SyncHandlerLogin login = new SyncHandlerLogin(ctx, new Done());
        login.setAccount("demo");
        login.setUsername("asesor");
        login.setPassword("asesor1");
        TestSupport.call(login);
        Globals.setUserData(ctx, login.getId(), login.getUsername(), login.getAccount(), login.getHost(), login.getValidationKey());
        SyncHandlerAddRA add = new SyncHandlerAddRA(ctx, new Done());
        add.setMatricula("1234ABC");
        add.setId_matricula("1");
        add.setId_empresa("1");
        add.setId_cliente("1");
        add.setId_receptor(login.getId());
        add.setId_schedule(1);
        TestSupport.call(add);
        return add.getId();
    }

    @Test
    public void shots() {
        String id = reception();
        ifs.ra.sync.SyncHandlerUpdateKitTipo kit = new ifs.ra.sync.SyncHandlerUpdateKitTipo(RuntimeEnvironment.getApplication(), new Done());
        kit.setId("1");
        kit.setIdRa(id);
        kit.setUnidades(1);
        TestSupport.call(kit);
        Intent c = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("ref_id", 1L).putExtra("source", (short) 0).putExtra("branch_id", 1L);
        Activity a = Robolectric.buildActivity(CommentActivity.class, c).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        shot(a, "comments");
        Intent n = new Intent(RuntimeEnvironment.getApplication(), Negociacion.class).putExtra("id_recepcion", id).putExtra("reception_editable", true);
        a = Robolectric.buildActivity(Negociacion.class, n).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        shot(a, "negociacion");
        Intent r = new Intent(RuntimeEnvironment.getApplication(), Report.class).putExtra("ID_RA_RECEPCION", id).putExtra("validada", true).putExtra("Empresa", "Taller").putExtra("Matricula", "1234ABC");
        a = Robolectric.buildActivity(Report.class, r).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        shot(a, "report");
    }
}
