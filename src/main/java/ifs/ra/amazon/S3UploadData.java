/*
 * Holds the S3 key, local file and delete flag for one upload, passed to S3Uploader and back to
 * its listener.
 */
package ifs.ra.amazon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;

@JsonIgnoreProperties({"status"})
public class S3UploadData {
    public File file;
    public String key;
    public boolean delete_after_upload;
    public S3UploadData(String key,File file,boolean delete_after_upload){
        this.key=key;
        this.file=file;
        this.delete_after_upload=delete_after_upload;
    }
}
