/*
 * Holds one media item (image, video, audio or document) as a Parcelable value and scans the app's
 * media folder to match its files against a list of Media records. FromFoto builds a Media from a
 * Foto. processMediaDirectoryFiles then matches each file in the folder against the list by full
 * path or numeric id. It deletes files whose record is absent or already at status 3 and hands the
 * rest to MediaUploader. The other static helpers list, log or test for the folder's files, and
 * all of them read the folder through getMediaDirectoryFiles.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerMediaListFromTemporaryFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Media implements Parcelable {


    /**
     * Local path of the media file; FromFoto sets it to the device path, and
     * processMediaDirectoryFiles compares it case-insensitively with absolute file paths.
     */
    public String fileName = "";
    public long id = 0;
    public String url = "";

    /**
     * Each constant's Value is the number stored in the short type field, and isVideo, isAudio and
     * isDocument compare against it.
     */
    public enum MediaType {
        Image(0), Video(1), Audio(2), Document(3);

        MediaType(int i) {
            Value = i;
        }

        public final int Value;
    }

    /**
     * Holds a MediaType Value, such as 1 for Video.
     */
    public short type = 0;
    public short source = 0;
    public long ref_id = 0;
    public String title = "";
    public String content = "";
    public String keyName = "";
    public boolean uploaded = true;
    /**
     * Upload state number: MediaUploader sets 1 when an upload is queued and 2 to 6 from the work
     * state, and processMediaDirectoryFiles deletes the local file of a record at 3.
     */
    public short status = 0;
    public long parent_id = 0;


    public boolean isVideo() {
        return type == MediaType.Video.Value;
    }

    public boolean isAudio() {
        return type == MediaType.Audio.Value;
    }

    public boolean isDocument() {
        return type == MediaType.Document.Value;
    }

    public Media(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Type starts as Image, and the first true flag among video, audio and document replaces it,
     * in that order. A document with a non-empty file name uses that name as its url, and every
     * other item takes getUrlVideo. fileName is first set from getFilename for the constructor and
     * then overwritten by device_path.
     */
    public static Media FromFoto(Foto f) {
        Media m = new Media(f.getFilename());
        m.id = f.getId();

        m.title = f.getTitulo();
        m.keyName = f.getKeyname();
        m.type = (short) MediaType.Image.Value;
        m.parent_id = f.getParent_id();
        if (f.getIsVideo()) {
            m.type = (short) MediaType.Video.Value;
        } else if (f.getIsAudio()) {
            m.type = (short) MediaType.Audio.Value;
        } else if (f.getIsDocument()) {
            m.type = (short) MediaType.Document.Value;
        }
        m.ref_id = f.ref_id;
        m.source = (short) f.getSource();
        if (f.getIsDocument() && !f.getFilename().isEmpty()) {
            m.url = f.getFilename();
        } else {
            m.url = f.getUrlVideo();
        }
        m.status = f.getStatus();
        m.fileName = f.device_path;
        return m;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten fields in a fixed order that the Parcel constructor reads back; content and
     * status are not written, so a parceled copy has them at their initializer values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeValue(this.id);
        dest.writeString(this.url);
        dest.writeValue(this.type);
        dest.writeValue(this.source);
        dest.writeValue(this.ref_id);
        dest.writeString(this.title);
        dest.writeString(this.keyName);
        dest.writeValue(this.uploaded);
        dest.writeValue(this.parent_id);
    }

    /**
     * Reads in the same order as writeToParcel, and each readValue result is cast to a wrapper
     * before unboxing, so the types must match those written: long as Long, short as Short.
     */
    private Media(Parcel in) {
        this.fileName = in.readString();
        this.id = (Long) in.readValue(null);
        this.url = in.readString();
        this.type = (Short) in.readValue(null);
        this.source = (Short) in.readValue(null);
        this.ref_id = (Long) in.readValue(null);
        this.title = in.readString();
        this.keyName = in.readString();
        this.uploaded = (boolean) in.readValue(null);
        this.parent_id = (Long) in.readValue(null);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /**
     * A missing folder gives an empty array; otherwise File.list gives every name in the folder,
     * subfolders such as the thumbnail folder included, which is why callers check isFile.
     */
    public static String[] getMediaDirectoryFiles(Context context){
        File mediaDirectory = new File(Utils.GetMediaFolder(context));
        if (!mediaDirectory.exists()) { //Si no hay directorio, entonces no hay archivos
            return new String[0];
        }
        return mediaDirectory.list();
    }

    public static void logMediaDirectoryContents(Context context){
        File mediaDirectory = new File(Utils.GetMediaFolder(context));
        String [] files = getMediaDirectoryFiles(context);

        StringBuilder mediaDirectoryFilesList = new StringBuilder();

        // Only regular files are listed, each preceded by "<br>"; for a.jpg and b.mp4 the list is
        // "<br>a.jpg<br>b.mp4".
        for (int i = 0; i < files.length; i++) {
            File file = new File(mediaDirectory,files[i]);
            if(file.isFile()){
                mediaDirectoryFilesList.append("<br>").append(file.getName());
            }
        }

        // Nothing is logged when the folder holds no regular files.
        if(mediaDirectoryFilesList.length() == 0){ return;}

        String list = mediaDirectoryFilesList
                .substring(0, mediaDirectoryFilesList.length());

        CarLog.Companion.LogInfo("[" + Globals.getvUser() + "] Media temporal files : " + list, "Login", context, null);

    }


    /**
     * Adds the absolute path of each regular file in the folder to the handler's temporaryFiles.
     */
    public static void getMediaFromMediaDirectoryTemporaryFiles(Context context, SyncHandlerMediaListFromTemporaryFiles handler) {
        File mediaDirectory = new File(Utils.GetMediaFolder(context));
        String [] files = getMediaDirectoryFiles(context);

        for (int i = 0; i < files.length; i++) {
            File currentFile = new File(mediaDirectory,files[i]);
            if(currentFile.isFile()){
                handler.temporaryFiles.add(currentFile.getAbsolutePath());
            }
        }
    }



    /**
     * For each regular file, the inner loop stops at the first record that matches. A match at
     * status 3 gets the file deleted, any other match queues an upload through one shared
     * MediaUploader, and a file with no match is deleted. Any exception ends the whole scan and is
     * only logged.
     */
    public static void processMediaDirectoryFiles(Context context, SyncHandlerDelegate syncHandlerDelegate, ArrayList<Media> mediaList) {
        try {
            File mediaDirectory = new File(Utils.GetMediaFolder(context));
            String[] files = getMediaDirectoryFiles(context);
            boolean toBeUsed;
            String fileName;
            MediaUploader mediaUploader = new MediaUploader(context, syncHandlerDelegate);

            for (int i = 0; i < files.length; i++) {
                File currentFile = new File(mediaDirectory,files[i]);
                if(currentFile.isFile()){
                    // The base name drives the id match: "/media/42.jpg" gives "42", which matches
                    // a record whose id is 42.
                    fileName = getFileNameWithoutExtension(currentFile.getAbsolutePath());
                    toBeUsed = false;
                    for (int m = 0; m < mediaList.size(); m++) {
                        Media media = mediaList.get(m);
                        // The path match is tried first; the id match applies only when the base
                        // name passes isFileNameNumeric.
                        if(media.fileName.equalsIgnoreCase(currentFile.getAbsolutePath())){
                            toBeUsed = true;
                        } else if (isFileNameNumeric(fileName)){
                            long currentFileId = Long.parseLong(fileName);
                            if(media.id == currentFileId) {
                                toBeUsed = true;
                            }
                        }
                        if(toBeUsed && media.status == 3){ // It has been uploaded, so its local file can be deleted
                            deleteMediaFileFromPath(currentFile.getAbsolutePath());
                            break;
                        }
                        else if(toBeUsed) { // Trigger the upload
                            mediaUploader.uploadMedia(media, currentFile);
                            break; // So we break the loop
                        }
                    }
                    if(toBeUsed == false) { // Delete file since it is not media object on DB anymore
                        deleteMediaFileFromPath(currentFile.getAbsolutePath());
                    }
                }
            }
        }
        catch (Exception ex){
            CarLog.Companion.LogInfo("Media.deletedUnusedMediaDirectoryFiles - exception : " + ex.toString(), "Media.deletedUnusedMediaDirectoryFiles", context, syncHandlerDelegate);
        }
    }

    /**
     * Cuts from after the last '/' to before the last '.', but only when that dot comes after the
     * slash: "/a/b.c/file" gives "file" and "/x/42.jpg" gives "42". A path with no '/' starts at
     * index 0.
     */
    static String getFileNameWithoutExtension(String path) {
        int separatorIndex = path.lastIndexOf('/');
        int extensionIndex = path.lastIndexOf('.');

        if (extensionIndex>separatorIndex){
            return path.substring(separatorIndex + 1, extensionIndex);
        }

        return path.substring(separatorIndex + 1);
    }

    /**
     * Accepts an optional minus sign, digits and an optional decimal part, such as "42", "-7" or
     * "1.5"; the whole name must match.
     */
    static boolean isFileNameNumeric(String fileName) {
        Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
        return (pattern.matcher(fileName).matches());
    }

    static void deleteMediaFileFromPath(String filePath) {
        Utils.deleteFile(filePath);
    }


    /**
     * Returns at the first regular file, so a folder holding only subfolders gives false.
     */
    public static boolean hasMediaDirectoryTemporaryFiles(Context context){

        File mediaDirectory = new File(Utils.GetMediaFolder(context));
        String [] files = getMediaDirectoryFiles(context);

        for (int i = 0; i < files.length; i++) {
            File currentFile = new File(mediaDirectory,files[i]);
            if(currentFile.isFile()){
                return true;
            }
        }

        return false;
    }
}
