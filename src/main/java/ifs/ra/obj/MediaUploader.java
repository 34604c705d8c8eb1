/*
 * Queues uploads of a media file and its thumbnails as WorkManager jobs run by UploadWorker, then
 * follows each job's state to report upload status and remove local copies. uploadMedia prepares
 * the files: a video gets a compressed first-frame thumbnail, and an image gets a compressed
 * thumbnail. The main file is then moved or copied into the media folder under the last segment of
 * its key. uploadTransfer enqueues one job per file and encodes key, path and media id in a tag
 * that checkUpload parses on each state change. A media id of 0 marks a thumbnail job, which gets
 * no status update.
 */
package ifs.ra.obj;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import id.zelory.compressor.Compressor;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.amazon.UploadWorker;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateMediaStatus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaUploader{

    /**
     * Passed on to every log call and every status handler this class starts.
     */
    private Context context;
    private SyncHandlerDelegate syncHandlerDelegate;

    public MediaUploader(Context context, SyncHandlerDelegate syncHandlerDelegate){
        this.context = context;
        this.syncHandlerDelegate = syncHandlerDelegate;
    }

    /**
     * Order matters: thumbnails are queued before the main upload, and the main file is moved only
     * after an image's thumbnail has been compressed from its current path.
     */
    public void uploadMedia(Media media, File tempFile){
        if (media.type == Media.MediaType.Video.Value) {
            // A null frame skips writing the frame file, but the thumbnail steps below still run
            // on the expected frame path.
            Bitmap bitmap=Utils.retrieveVideoFrame(tempFile.getAbsolutePath());
            if(bitmap!=null) {
                createVideoFirstFrameFile(bitmap, tempFile.getAbsolutePath());
            }
            // Names come from string replacement: key "a/b/9.mp4" gives thumbnail key
            // "a/b/9_frame.jpg". A name without ".mp4" keeps its name and gains the suffix
            // ("a/b/9_clip.mov" gives "a/b/9_clip.mov_frame.jpg"), so it never equals the video's.
            String thumbnail =tempFile.getAbsolutePath().replace(".mp4","")+".jpg";
            String thumb_keyname=media.keyName.replace(".mp4","")+"_frame.jpg";

            String compreesed_filename = file_compress(thumb_keyname,thumbnail);
            // The uncompressed frame is removed once compressed; only the copy in the thumbnail
            // folder is uploaded, with no Media, so its job carries id 0.
            Utils.deleteFile(thumbnail);
            uploadTransfer(thumb_keyname,compreesed_filename, null);
            if(bitmap!=null) {
                bitmap.recycle();
            }

        }
        String keyName = media.keyName;
        // The last segment of the key names the destination: "a/b/9.mp4" gives "9.mp4" in the
        // media folder, and a key with no '/' is used whole.
        String file_key = keyName.substring(keyName.lastIndexOf("/") + 1);
        if (media.type == Media.MediaType.Image.Value) {
            String res = file_compress(media.keyName,tempFile.getAbsolutePath());
            // The thumbnail key inserts "_thumb" before ".jpg", so "a/7.jpg" becomes
            // "a/7_thumb.jpg".
            String thumb_keyname=media.keyName.replace(".jpg", "_thumb.jpg");
            uploadTransfer(thumb_keyname, res, null);
        }
        File destinationFile = new File(Utils.GetMediaFolder(context), file_key);


        // Images, videos and audio are moved, and the context's temporary files are cleared.
        // Documents are copied, so the source stays, and a copy failure is ignored.
        if(media.type != Media.MediaType.Document.Value) {
            tempFile.renameTo(destinationFile);
            Utils.deleteTemporalFilesFromContext(context);
        }else{
            try {
                Utils.copyFile(tempFile, destinationFile);
            }catch (Exception ex){}
        }

        // The main upload passes the Media, so its job carries the real id and its state changes
        // update the record.
        uploadTransfer(media.keyName, destinationFile.getPath(), media);

        CarLog.Companion.LogInfo("MediaUploader - Amazon File Upload Queued : " + media.keyName, "MediaGallery", context, syncHandlerDelegate);
        Log.d("MediaUploader.uploadMedia", "MediaUploader - Amazon File Upload Queued : " + media.keyName);
    }


    /**
     * Scales the image to fit within 227 by 132 pixels as JPEG at quality 85 in the thumbnail
     * subfolder, then renames the result to the last segment of the key. The returned path is
     * built from the key, not from the Compressor result; an empty key or path returns an empty
     * string.
     */
    private String file_compress(String keyName, String sourceFilePath) {
        if (!keyName.isEmpty() && !sourceFilePath.isEmpty()) {

            String file_key=keyName.substring(keyName.lastIndexOf("/")+1);
            File compressedImageFile=new File(Utils.GetMediaFolder(context)+"/thumbnail/"+file_key);
            File locallocal = new File(sourceFilePath);
            try {
                compressedImageFile = new Compressor(context)
                        .setMaxWidth(227)
                        .setMaxHeight(132)
                        .setQuality(85)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(Utils.GetMediaFolder(context)+"/thumbnail/")
                        .compressToFile(locallocal);
            } catch (IOException e) {
                e.printStackTrace();
            }
            compressedImageFile.renameTo(new File(Utils.GetMediaFolder(context)+"/thumbnail/"+file_key));
            return Utils.GetMediaFolder(context)+"/thumbnail/"+file_key;
        }
        return "";
    }

    /**
     * The job gets the file path, the key and the bucket settings from Globals as input data, and
     * retries with a linear backoff of 20 seconds. It is tagged
     * "key:...,file_path:...,media_id:..." for checkUpload, which splits on commas and colons, so
     * key and path must hold neither character to be read back intact.
     */
    private void uploadTransfer(String key, String file_path, Media media) {
        Data data = new Data.Builder()
                .putString("file_path",file_path)
                .putString("key", key)
                .putString("bucket", Globals.getvAmazonBucket())
                .putString("id", Globals.getvAmazonId())
                .putString("secret", Globals.getvAmazonSecret())
                .putString("endpoint", Globals.getvAmazonEndpoint())
                .build();
        // Thumbnails pass no Media, so their tag holds media_id 0.
        long media_id=0;
        if(media!=null)
            media_id=media.id;

        OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
             .setInputData(data)
             .setBackoffCriteria(BackoffPolicy.LINEAR,20, TimeUnit.SECONDS)
             .addTag("key:"+key+",file_path:"+file_path+",media_id:"+ media_id).build();

        WorkManager.getInstance(context)
             .enqueue(uploadRequest);

        // The observer receives every state change of this request, including the final one, and
        // is removed after it.
        LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(uploadRequest.getId());
        workInfoLiveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                checkUpload(workInfo );
                if (workInfo != null && workInfo.getState().isFinished())
                    workInfoLiveData.removeObserver(this);
            }
        });
        // Once the job is queued, the record is marked status 1, its fileName is set to the queued
        // path, and it is sent to a status handler.
        if(media!=null) {
            media.status = 1;
            media.fileName = file_path;

            SyncHandlerUpdateMediaStatus updateHandlerUpdateStatus = new SyncHandlerUpdateMediaStatus(context, syncHandlerDelegate);
            updateHandlerUpdateStatus.media = media;
            updateHandlerUpdateStatus.start();
        }
        Log.d("UploadWork", "Upload queued: " + file_path);

    }

    /**
     * Rebuilds a Media from the job's tags rather than using the queued object, so only id,
     * fileName, type and status are set, and type is always Image here.
     */
    private void checkUpload(WorkInfo workInfo) {
        if (workInfo != null) {
            String[] tags = workInfo.getTags().toArray(new String[workInfo.getTags().size()]);

            String filePath="";
            long media_id=0;
            String key="";
            for(String tag : tags) {
                // WorkManager also tags each request with its worker class name, which here lies
                // in the ifs package, so that tag is skipped.
                if(!tag.startsWith("ifs")) {
                    String[] tag_Pairs = tag.split(",");
                    for (String pair : tag_Pairs) {
                        if (pair.startsWith("key:")) {
                            // split(":")[1] keeps only the text before any second colon, so
                            // "key:a/b.jpg" yields "a/b.jpg".
                            String[] KeyTag = pair.split(":");
                            key = KeyTag[1];
                        } else if (pair.startsWith("file_path:")) {
                            String[] PathTag = pair.split(":");
                            filePath = PathTag[1];
                        } else if (pair.startsWith("media_id:")) {
                            String[] MediaTag = pair.split(":");
                            media_id = Long.parseLong(MediaTag[1]);
                        }
                    }
                }
            }

            Media localMedia= new Media(filePath);
            localMedia.id=media_id;
            localMedia.type = (short) Media.MediaType.Image.Value;

            // A thumbnail job only deletes its local file on success; its other states change
            // nothing.
            if(media_id == 0){ //it is a thumbnail
                if(workInfo.getState() == WorkInfo.State.SUCCEEDED){
                    Log.d("updateCompleted", "Delete thumbnail: " + filePath);
                    Utils.deleteFile(filePath);
                }
                return;
            }

            // States map to status 2 for running, 3 for succeeded, 4 for failed, 5 for blocked and
            // 6 for cancelled. ENQUEUED matches none, so status stays 0 from the field initializer
            // and is still sent below.
            if(workInfo.getState() == WorkInfo.State.RUNNING){
                Log.d("UploadWork","Uploading image: " + key);
                localMedia.status = 2;
            }
            else if(workInfo.getState() == WorkInfo.State.SUCCEEDED){
                localMedia.status = 3;
                uploadedSuccessfully(key,filePath);
            }
            else if(workInfo.getState() == WorkInfo.State.FAILED) {
                localMedia.status = 4;
                CarLog.Companion.LogInfo("MediaUploader - UploadWork Error uploading, work failed: " + key + " OutputData: " + workInfo.getOutputData(), "MediaUploader", context, syncHandlerDelegate);
                Log.e("MediaUploader - UploadWork","Error uploading: Work failed" + key);
            }
            else if(workInfo.getState() == WorkInfo.State.BLOCKED){
                localMedia.status = 5;
                CarLog.Companion.LogInfo("MediaUploader - UploadWork Error uploading, work blocked: " + key + " OutputData: " + workInfo.getOutputData(), "MediaUploader", context, syncHandlerDelegate);
                Log.e("MediaUploader - UploadWork","Error uploading: Work blocked" + key);
            }
            else if(workInfo.getState() == WorkInfo.State.CANCELLED){
                localMedia.status = 6;
                CarLog.Companion.LogInfo("MediaUploader - UploadWork Error uploading, work cancelled: " + key + " OutputData: " + workInfo.getOutputData(), "MediaUploader", context, syncHandlerDelegate);
                Log.e("MediaUploader - UploadWork","Error uploading: Work cancelled" + key);
            }
            localMedia.fileName = filePath;

            SyncHandlerUpdateMediaStatus updateHandlerUpdateStatus = new SyncHandlerUpdateMediaStatus(context, syncHandlerDelegate);
            updateHandlerUpdateStatus.media = localMedia;
            updateHandlerUpdateStatus.start();

        }
    }

    /**
     * Removes the uploaded local copy and then the context's temporary files, logging before and
     * after.
     */
    private void uploadedSuccessfully(String key, String filePath) {
        Log.d("MediaUploader - updateCompleted", "Delete : " + filePath);
        CarLog.Companion.LogInfo("MediaUploader - Amazon updateCompleted delete : " + key + " filename : " + filePath, "MediaUploader", context, syncHandlerDelegate);

        Utils.deleteFile(filePath);
        Utils.deleteTemporalFilesFromContext(context);
        CarLog.Companion.LogInfo("MediaUploader - Amazon File Uploaded : " + key + " filename : " + filePath, "MediaUploader", context, syncHandlerDelegate);
    }

    /**
     * Writes the frame next to the video with ".mp4" removed and ".jpg" added ("9.mp4" gives
     * "9.jpg", "9_clip.mov" gives "9_clip.mov.jpg"), the same path uploadMedia reads next.
     */
    private void createVideoFirstFrameFile(Bitmap bitmap, String filePath) {
        String fileName = filePath.replace(".mp4", "") + ".jpg";
        Utils.saveBitmapToFile(context, bitmap, fileName);
    }
}
