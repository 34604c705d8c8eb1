/*
 * One queued S3 upload: object key, local path, a delete-after-upload flag, a retry count and a
 * status. AmazonHelper serializes these with Jackson and moves the status between Pending and
 * Sending as upload tasks start and end.
 */
package ifs.ra.amazon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status is neither written nor read, so every reloaded entry starts Pending, including one saved
 * while it was Sending.
 */
@JsonIgnoreProperties({"status"})
public class AmazonFileData {
    public enum Status {
        Pending, Sending
    }

    private String path = "";
    private String key = "";
    private Status status = Status.Pending;
    private int retries = 0;
    private boolean delete_after_upload = false;

    public AmazonFileData() {
    }

    public AmazonFileData(String key, String path, boolean delete_after_upload) {
        this.key = key;
        this.path = path;
        this.delete_after_upload = delete_after_upload;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    // Increments first, then returns the new count, so the first failure returns 1.
    public int incRetries() {
        retries++;
        return retries;
    }

    public int getRetries() {
        return retries;
    }

    // This getter has no get prefix, so the annotation is what exposes it to Jackson, under the
    // same name that setDeleteAfterUpload maps to.
    @JsonProperty("deleteAfterUpload")
    public boolean DeleteAfterUpload() {
        return delete_after_upload;
    }

    public void setDeleteAfterUpload(boolean delete_after_upload) {
        this.delete_after_upload = delete_after_upload;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
}
