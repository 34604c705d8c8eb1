/*
 * WorkManager job that uploads one local file to S3 synchronously. Credentials, bucket and an
 * optional endpoint come from the input data, and the client is set up as in S3Uploader. Any
 * exception asks for a retry until the attempt limit, then reports failure. A normal return
 * reports success.
 */
package ifs.ra.amazon;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * Reads the input keys key, file_path, bucket, id, secret and endpoint. A missing key gives null
 * from getString.
 */
public class UploadWorker extends Worker {
    public UploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();
        String key = data.getString("key");
        String file_path = data.getString("file_path");
        String bucket = data.getString("bucket");
        String username = data.getString("id");
        String password = data.getString("secret");
        String endpoint = data.getString("endpoint");
        // A null or empty endpoint selects the default accelerated host; any other value is used
        // path-style.
        boolean own_endpoint = endpoint != null && !endpoint.isEmpty();

        try {
            BasicAWSCredentials ourAWSCredentials = new BasicAWSCredentials(username, password);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setMaxErrorRetry(10);
            clientConfiguration.setMaxConnections(100);
            // A value of 0 disables both timeouts, so a stalled connection waits with no limit.
            clientConfiguration.setConnectionTimeout(0);  // Ustaw timeout w milisekundach
            clientConfiguration.setSocketTimeout(0);    // Ustaw timeout w milisekundach

            AmazonS3Client s3UploadClient = new AmazonS3Client(ourAWSCredentials, clientConfiguration);
            s3UploadClient.setRegion(Region.getRegion(Regions.fromName("eu-west-1")));

            // Acceleration overrides an endpoint, so a given endpoint is used instead, path-style.
            S3ClientOptions options = S3ClientOptions.builder()
                    .setAccelerateModeEnabled(!own_endpoint)
                    .setPathStyleAccess(own_endpoint)
                    .build();
            s3UploadClient.setS3ClientOptions(options);
            if (own_endpoint) s3UploadClient.setEndpoint(endpoint);

            // Blocks until the upload ends, which is allowed because doWork runs on a background
            // thread. A missing file or null input throws and falls into the catch.
            s3UploadClient.putObject(bucket, key, new File(file_path));
        } catch (Exception e) {
            // getRunAttemptCount is 0 on the first run. Counts 0, 1 and 2 return retry, and count
            // 3 returns failure, so there are at most four attempts, spaced by WorkManager's
            // backoff.
            if (getRunAttemptCount() < 3) {
                return Result.retry();
            } else {
                return Result.failure();
            }
        }
        return Result.success();
    }
}
