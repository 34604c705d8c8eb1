/*
 * Callbacks for S3Uploader: one supplies the TransferListener for an upload, the other receives
 * the started TransferObserver.
 */
package ifs.ra.amazon;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

public interface S3UploadListener {
    TransferListener addUploadListener(S3UploadData data);
    void QueueUpload(TransferObserver observer);
}
