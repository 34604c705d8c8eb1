/*
 * Callbacks AmazonHelper sends when an upload starts or succeeds, and when a download succeeds or
 * fails.
 */
package ifs.ra.amazon;

import java.io.File;

public interface AmazonListener {
    void onAmazonFileUploadStarted(String keyname);
    void onAmazonFileUploaded(AmazonFileData data);
    void onAmazonFileDownloaded(String key, File file);
    void onAmazonFileDownloadError(String key, File file);
}
