/*
 * Static S3 upload queue, persisted as JSON in the cache directory, plus one-off downloads. init
 * stores the Context, loads the queue on a background thread and then starts uploads; add appends,
 * saves and uploads. upload starts one AsyncTask per Pending entry and marks it Sending. When a
 * task finishes, a success removes the entry, saves it and notifies listeners, while a failure
 * returns the entry to Pending and retries or drops it. The queue is guarded by locking on files,
 * and ctx must be set by init before getOfflineFile or upload run.
 */
package ifs.ra.amazon;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import ifs.ra.Globals;
import ifs.ra.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class AmazonHelper {
    /**
     * A failed entry is dropped once incRetries reaches this; with retries starting at 0, that is
     * the fifth failed attempt.
     */
    public static final int MAX_RETRIES = 5;
    private static final ArrayList<AmazonListener> listeners = new ArrayList<>();
    /**
     * Null until load runs. It then holds either the parsed file or an empty queue.
     */
    private static AmazonFiles files;
    public static final String FILENAME = "AmazonHelper.json";
    /**
     * Set only by init, on its first call.
     */
    private static Context ctx;

    private AmazonHelper() {
        
    }

    public static void addListener(AmazonListener listener) {
        synchronized (listeners) {
            // Registering the same listener twice has no effect.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public static void removeListener(AmazonListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void init(Context context) {
        // The first call loads off the main thread and uploads in onPostExecute, on the main
        // thread. Later calls only upload and keep the Context set on the first call.
        if (files == null) {
            ctx = context;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The boolean is not used; upload runs whether the file was read or not.
                    return load();
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    upload();
                }
            }.execute();
        } else {
            upload();
        }
    }

    public static void add(String keyname, String filename, boolean deleteAfterUpload) {
        add(new AmazonFileData(keyname, filename, deleteAfterUpload));
    }

    public static void add(String keyname, File file, boolean deleteAfterUpload) {
        add(new AmazonFileData(keyname, file.getAbsolutePath(), deleteAfterUpload));
    }

    public static void add(AmazonFileData data) {
        // If add runs before init's background load has finished, it loads synchronously on the
        // calling thread. load is class-synchronized and rechecks null, so the queue is read only
        // once.
        if (files == null) {
            load();
        }
        synchronized (files) {
            files.add(data);
            Log.d("AmazonHelper", "Add " + data.getPath());
        }
        // Saving before the upload starts keeps the entry if the process dies mid-transfer.
        save();
        upload();
    }

    public static boolean hasKey(String key) {
        // Before load this returns false even if the saved file holds the key.
        if (files != null) {
            synchronized (files) {
                for (int i = 0; i < files.size(); i++) {
                    AmazonFileData data = files.get(i);
                    if (data.getKey().equals(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With create false, the returned File may not exist. A directory of the same name is deleted
     * first, so it cannot block the JSON file.
     */
    public static File getOfflineFile(boolean create) {
        File file = new File(ctx.getCacheDir(), FILENAME);
        if (file.isDirectory()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                if (create) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean existsOffline() {
        return getOfflineFile(false).exists();
    }


    /**
     * Returns true only when the file parses to a non-null queue. A missing or unreadable file
     * gives an empty queue and false, and an already loaded queue also returns false.
     */
    public static synchronized boolean load() {
        if (files == null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                AmazonFiles newfiles = objectMapper.readValue(getOfflineFile(false), AmazonFiles.class);
                if (newfiles != null) {
                    files = newfiles;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            files = new AmazonFiles();
        }
        return false;
    }

    /**
     * Writes the whole queue over the previous file, holding the queue lock while writing.
     */
    public static void save() {
        if (files != null) {
            synchronized (files) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    objectMapper.writeValue(getOfflineFile(true), files);
                    Log.d("AmazonHelper", "save ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void upload() {
        if (files != null) {
            // While offline nothing starts, and entries stay Pending until upload is called again.
            if (Utils.checkInternetConnection(ctx, false)) {
                synchronized (files) {
                    for (int i = 0; i < files.size(); i++) {
                        AmazonFileData data = files.get(i);
                        // Entries already Sending are skipped, so calling upload twice does not
                        // start a second transfer for the same entry.
                        if (data.getStatus() == AmazonFileData.Status.Pending) {
                            Log.d("AmazonHelper", "uploadFile " + data.getPath());
                            uploadFile(data);
                        }
                    }
                }
            }
        }
    }

    private static void uploadFile(AmazonFileData data) {
        // The status is set before the task is queued, so an upload call arriving in between skips
        // this entry.
        data.setStatus(AmazonFileData.Status.Sending);
        notifyFileUploadStarted(data.getKey());
        Log.d("AmazonHelper", "uploadFile notified " + data.getPath());
        new UploadFile(data).execute();
    }

    /**
     * Blocks until the transfer ends, so it must run off the main thread. A TransferManager is
     * created for each call and shut down in finally, whether the upload succeeds or throws. Any
     * exception is logged and returns false.
     */
    public static boolean AmazonUploadFile(String keyname, File file) {
        TransferManager tx = null;
        try {
            BasicAWSCredentials ourAWSCredentials = new BasicAWSCredentials(Globals.getvAmazonId(), Globals.getvAmazonSecret());
            tx = new TransferManager(ourAWSCredentials);
            useEndpoint(tx.getAmazonS3Client());

            Upload upload = tx.upload(Globals.getvAmazonBucket(), keyname, file);
            Log.d("AmazonHelper", "uploadFile started " + file.getAbsolutePath() + " keyname : " + keyname);
            upload.waitForCompletion();
            return true;
        } catch (Exception e) {
            Utils.dlog(e.getMessage());
            return false;
        } finally {
            if (tx != null)
                tx.shutdownNow();
        }
    }

    private static class UploadFile extends AsyncTask<Void, Void, Boolean> {
        AmazonFileData data;

        public UploadFile(AmazonFileData data) {
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread; the result then goes to onPostExecute on the main
            // thread.
            return AmazonUploadFile(data.getKey(), new File(data.getPath()));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the entry is removed and the queue saved before the local file is
            // deleted, so a saved queue never points at a file that was already removed.
            if (result) {
                synchronized (files) {
                    files.remove(data);
                }
                save();
                if (data.DeleteAfterUpload()) {
                    Utils.deleteFile(new File(data.getPath()).getAbsolutePath());
                }
                Log.d("AmazonHelper", "uploadFile end! " + data.getPath() + " keyname : " + data.getKey());
                notifyFileUploaded(data);
            } else {
                // On failure, the retry count decides. From retries 4, incRetries returns 5, which
                // is at least MAX_RETRIES, so the entry is dropped without any listener call.
                // Below the limit, an online device retries at once. An offline one leaves the
                // entry Pending for a later upload call. The save keeps the new count either way.
                data.setStatus(AmazonFileData.Status.Pending);
                if (data.incRetries() >= MAX_RETRIES) {
                    synchronized (files) {
                        files.remove(data);
                    }
                } else if (Utils.checkInternetConnection(ctx, false)) {
                    Log.d("AmazonHelper", "uploadFile retry " + data.getPath() + " keyname : " + data.getKey());
                    uploadFile(data);
                }
                save();
            }
        }
    }

    /**
     * Returns at once; the outcome reaches listeners through notifyFileDownloaded or
     * notifyFileDownloadError.
     */
    public static void DownloadFile(final String key, final File file) {
        new DownloadFileTask(key, file).execute();
    }

    private static class DownloadFileTask extends AsyncTask<Object, Object, Boolean> {
        private String key;
        private File file;

        public DownloadFileTask(String key, File file) {
            this.key = key;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Object... voids) {
            return AmazonDownloadFile(key, file);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                notifyFileDownloaded(key, file);
            } else {
                notifyFileDownloadError(key, file);
            }
        }
    }

    /**
     * Writes the object into the given file. The region is set before useEndpoint, so a configured
     * endpoint replaces the regional one. Any exception is logged and returns false.
     */
    private static boolean AmazonDownloadFile(final String key, final File file) {

        try {
            BasicAWSCredentials credentials = new BasicAWSCredentials(Globals.getvAmazonId(), Globals.getvAmazonSecret());

            AmazonS3 s3Client = new AmazonS3Client(credentials);
            s3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));
            useEndpoint(s3Client);
            s3Client.getObject(new GetObjectRequest(Globals.getvAmazonBucket(), key), file);
            return true;
        } catch (Exception exception) {
            Utils.dlog(exception.getMessage());
            return false;
        }
    }

    /** Points the client at the endpoint getauxiliars gave, if any, with path-style access. */
    private static void useEndpoint(AmazonS3 client) {
        // getvAmazonEndpoint must not be null here, since isEmpty is called on its result.
        if (Globals.getvAmazonEndpoint().isEmpty()) return;
        client.setEndpoint(Globals.getvAmazonEndpoint());
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }

    /**
     * Calls listeners in registration order. An exception from one is printed and does not stop
     * the others; the three notifiers below do the same.
     */
    private static void notifyFileUploadStarted(String keyname) {
        int i;
        synchronized (listeners) {
            i = 0;
        }
        for (; i < listeners.size(); i++) {
            try {
                listeners.get(i).onAmazonFileUploadStarted(keyname);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void notifyFileUploaded(AmazonFileData data) {
        int i;
        synchronized (listeners) {
            i = 0;
        }
        for (; i < listeners.size(); i++) {
            try {
                listeners.get(i).onAmazonFileUploaded(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void notifyFileDownloaded(String key, File file) {
        int i;
        synchronized (listeners) {
            i = 0;
        }
        for (; i < listeners.size(); i++) {
            try {
                listeners.get(i).onAmazonFileDownloaded(key, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void notifyFileDownloadError(String key, File file) {
        int i;
        synchronized (listeners) {
            i = 0;
        }
        for (; i < listeners.size(); i++) {
            try {
                listeners.get(i).onAmazonFileDownloadError(key, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
