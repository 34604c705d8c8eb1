/*
 * Background task that builds an S3 client and a TransferUtility, then starts one upload. The
 * listener supplies a TransferListener, which is attached to the observer before the task returns.
 * onPostExecute then hands the observer back to the listener through QueueUpload on the main
 * thread.
 */
package ifs.ra.amazon;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import ifs.ra.Globals;

import java.lang.ref.WeakReference;

public class S3Uploader extends AsyncTask<S3UploadData,Void,TransferObserver> {
    /**
     * Used twice per run: addUploadListener on the background thread, then QueueUpload on the main
     * thread.
     */
    S3UploadListener listener;
    /**
     * Weak, so the task does not keep the Context alive; it refers to the application Context,
     * which lives as long as the process.
     */
    private WeakReference<Context> ctx;
    private boolean upload_ok = false;
    public S3Uploader(Context context, S3UploadListener listener) {
        ctx = new WeakReference<>(context.getApplicationContext());
        this.listener=listener;
    }

    @Override
    protected TransferObserver doInBackground(S3UploadData... data) {
        // Only the first argument is uploaded, and calling execute with no arguments throws here.
        return uploadTransfer(ctx,data[0]);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(TransferObserver transferObserver) {
        listener.QueueUpload(transferObserver);
    }

    private TransferObserver uploadTransfer(WeakReference<Context> context, S3UploadData data) {

        BasicAWSCredentials ourAWSCredentials = new BasicAWSCredentials(Globals.getvAmazonId(), Globals.getvAmazonSecret());
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setMaxErrorRetry(10);
        clientConfiguration.setMaxConnections(100);
        // A value of 0 disables both timeouts, so a stalled connection waits with no limit.
        clientConfiguration.setConnectionTimeout(0);  // Ustaw timeout w milisekundach
        clientConfiguration.setSocketTimeout(0);    // Ustaw timeout w milisekundach

        AmazonS3Client s3UploadClient = new AmazonS3Client(ourAWSCredentials,clientConfiguration);
        s3UploadClient.setRegion(Region.getRegion(Regions.fromName("eu-west-1")));

        // Transfer Acceleration needs acceleration to be enabled on the bucket. It overrides an
        // endpoint, so a given endpoint is used instead, path-style.
        String endpoint = Globals.getvAmazonEndpoint();
        // With an empty endpoint, acceleration is on, path-style access is off and the default
        // host is used. With an endpoint set, acceleration is off, path-style access is on and
        // setEndpoint points the client at that host.
        S3ClientOptions options = S3ClientOptions.builder()
                .setAccelerateModeEnabled(endpoint.isEmpty())
                .setPathStyleAccess(!endpoint.isEmpty())
                .build();
        s3UploadClient.setS3ClientOptions(options);
        if (!endpoint.isEmpty()) s3UploadClient.setEndpoint(endpoint);
        // Create a TransferUtility instance with the configured S3 client
        TransferUtility transferUtility = TransferUtility.builder().
                context(context.get())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .defaultBucket(Globals.getvAmazonBucket())
                .s3Client(s3UploadClient)
                .build();


        // Returns an observer at once, and the transfer continues in the background under
        // TransferUtility.
        TransferObserver observer = transferUtility.upload(
                data.key,
                data.file
        );

        // The listener is attached here, before onPostExecute passes the observer on.
        observer.setTransferListener(listener.addUploadListener(data));
        return observer;

    }

    
}
