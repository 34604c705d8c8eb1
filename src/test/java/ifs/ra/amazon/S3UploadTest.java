package ifs.ra.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import ifs.ra.Globals;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.TestSupport.Done;
import ifs.ra.sync.SyncHandlerGetAuxiliars;

/** Media goes to S3 with what getauxiliars gives, here the stand-in's endpoint, and comes back. */
@RunWith(RobolectricTestRunner.class)
public class S3UploadTest extends ServerTest implements AmazonListener {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private AmazonFileData uploaded;
    private File downloaded;
    private boolean downloadFailed;

    @Before
    public void setUp() throws Exception {
        AmazonHelper.addListener(this);
    }

    @After
    public void tearDown() {
        AmazonHelper.removeListener(this);
    }

    @Test
    public void queuedFileIsUploadedToTheBucketAndDownloadedBack() throws Exception {
        TestSupport.login("asesor", "asesor1");
        // As MainActivity keeps what getAuxiliars returns.
        SyncHandlerGetAuxiliars auxiliars = new SyncHandlerGetAuxiliars(ctx, new Done());
        auxiliars.setId_empresa("1");
        assertTrue(TestSupport.call(auxiliars).ok);
        Globals.setvAmazonId(ctx, auxiliars.amazon_id);
        Globals.setvAmazonSecret(ctx, auxiliars.amazon_secret);
        Globals.setvAmazonBucket(ctx, auxiliars.getAmazonbucket());

        byte[] content = new byte[70000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        File photo = new File(ctx.getCacheDir(), "1_damages.jpg");
        Files.write(photo.toPath(), content);
        String key = "dealer/demo/workfile/1/reception/1_damages.jpg";

        AmazonHelper.init(ctx);
        // init reads the queue on the tasks' serial executor; let it finish, as it has long
        // before a screen adds to it.
        AtomicBoolean read = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> read.set(true));
        TestSupport.waitFor(read::get);
        AmazonHelper.add(key, photo, false);
        TestSupport.waitFor(() -> uploaded != null);
        assertEquals(key, uploaded.getKey());

        File back = new File(ctx.getCacheDir(), "copia.jpg");
        AmazonHelper.DownloadFile(key, back);
        TestSupport.waitFor(() -> downloaded != null || downloadFailed);
        assertEquals(back, downloaded);
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
    }

    @Override
    public void onAmazonFileUploadStarted(String keyname) {
    }

    @Override
    public void onAmazonFileUploaded(AmazonFileData data) {
        uploaded = data;
    }

    @Override
    public void onAmazonFileDownloaded(String key, File file) {
        downloaded = file;
    }

    @Override
    public void onAmazonFileDownloadError(String key, File file) {
        downloadFailed = true;
    }
}
