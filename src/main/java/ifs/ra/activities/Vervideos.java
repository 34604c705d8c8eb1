/*
 * Plays one video full screen, taking its source from the intent extras in priority order. A
 * non-empty "url_video" is streamed directly. Otherwise a non-empty "url" is played from a file of
 * the same name in the media folder, downloaded through AmazonHelper if it is not there yet.
 * Otherwise ID_VIDEO and ID_DETALLE are sent to SyncHandlerGetUrlVideo, and a progress dialog
 * stays up until syncDone. Whatever source is set, the prepared listener hides the spinner and
 * starts playback, and any failure shows a message whose OK button closes the activity.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonFileData;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.amazon.AmazonListener;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetUrlVideo;

import java.io.File;

public class Vervideos extends BaseActivity implements SyncHandlerDelegate, AmazonListener {
    // Views
    private TextView tvDialogTitle;
    private RelativeLayout clDialogTitlebar;
    /**
     * Any path that sets a URI on this view ends in the prepared or error listener registered in
     * onCreate.
     */
    private VideoView videoView = null;
    private ProgressBar prog = null;

    // Propiedades
    private Dialog progressDialog = null;
    /**
     * Kept so that syncDone and catchHandlerMessage can tell their own request apart by identity;
     * set to null once it has reported.
     */
    private SyncHandlerGetUrlVideo handlerGetUrlVideo = null;
    private String url = "";
    private String api_url_video = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the video uses the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.vervideos);
        // getViews must come first, because getBundle may already call setVideoURI on videoView.
        getViews();
        getBundle();

        AmazonHelper.init(getApplicationContext());

        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true tells the player the error is handled, so VideoView shows no default
            // error dialog of its own.
            public boolean onError(MediaPlayer mp, int what, int extra) {
                errorVideo();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Preparation is asynchronous, so playback starts here rather than right after
                // setVideoURI.
                prog.setVisibility(View.GONE);
                videoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy still runs even if the player is in a
        // bad state.
        try {
            videoView.stopPlayback();
        }
        catch (Exception e) {}

        super.onDestroy();
    }

    private void getUrlVideo(String IDVideo, Integer IDDetalle) {
        handlerGetUrlVideo = new SyncHandlerGetUrlVideo(this, this);

        handlerGetUrlVideo.setId(IDVideo);
        handlerGetUrlVideo.setRefId(IDDetalle);
        handlerGetUrlVideo.start();

        // The dialog shown here is the one syncDone dismisses when the request reports back.
        loading();
    }

    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            if (handler == handlerGetUrlVideo) {
                String url_video = handlerGetUrlVideo.getUrl_video();
                String title = handlerGetUrlVideo.getVideoTitle();

                // The server title replaces the layout's title only when it is not empty.
                if (!title.isEmpty()) {
                    tvDialogTitle.setText(title);
                }
                if (url_video.length() == 0)
                    errorVideo();
                else {
                    Uri uri = Uri.parse(url_video.replace("http:", "https:"));
                    videoView.setVideoURI(uri);
                }
            }
        } else if (!handler.getCancelled()) {
            Utils.checkAccess(this, handler);
        }

        if (handler == handlerGetUrlVideo) {
            handlerGetUrlVideo = null;
        }

        // When the activity is already finishing, the method returns before touching the dialog.
        if (Utils.checkActivityIsFinishing(this))
            return;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loading() {
        DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };

        // The returned dialog is kept so that syncDone can dismiss it later.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6));
    }

    private void getViews() {
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
        // Brand colours are set once here, since this screen has no onResume hook.
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

        prog = (ProgressBar) findViewById(R.id.prog);
        videoView = (VideoView) findViewById(R.id.video);
    }

    private void getBundle() {
        Bundle b = getIntent().getExtras();

        url = b.getString("url");
        api_url_video = b.getString("url_video");

        // A direct stream URL wins; a parse or player exception leaves the view with no source and
        // is ignored.
        if (api_url_video != null && !api_url_video.isEmpty()) {
            try {
                Uri uri = Uri.parse(api_url_video);
                videoView.setVideoURI(uri);
            }
            catch (Exception e) {
            }
        }
        else if (url != null && !url.isEmpty()) {
            // Only the text after the last slash is used: ".../media/clip.mp4" gives "clip.mp4",
            // and a URL with no slash gives lastIndexOf -1 + 1 = 0, the whole string.
            String filename = url.substring(url.lastIndexOf("/") + 1);

            File folder = new File(Utils.GetMediaFolder(this));
            // mkdir creates only the last folder level, and its result is not checked.
            if (!folder.exists())
                folder.mkdir();

            File videoFile = new File(folder, filename);
            if (videoFile.exists()) {
                Uri uri = Uri.parse(videoFile.getAbsolutePath());
                videoView.setVideoURI(uri);
            }
            else {
                // The listener is registered before the download starts, so its completion
                // callback cannot be missed.
                AmazonHelper.addListener(this);
                AmazonHelper.DownloadFile(url, videoFile);
            }
        }
        else {
            String IDVideo = b.getString("ID_VIDEO");
            // getInt returns 0 when ID_DETALLE is absent, and getString returns null for a missing
            // ID_VIDEO.
            Integer IDDetalle = b.getInt("ID_DETALLE");

            getUrlVideo(IDVideo, IDDetalle);
        }
    }

    @Override
    public void onAmazonFileUploadStarted(String path) {}

    @Override
    public void onAmazonFileUploaded(AmazonFileData file) {}

    @Override
    public void onAmazonFileDownloaded(String path, File file) {
        // The helper's listeners can receive callbacks for other transfers, so only the path equal
        // to this screen's url is handled, and the listener is then removed.
        if (path.equals(url)) {
            AmazonHelper.removeListener(this);

            Uri uri = Uri.parse(file.getAbsolutePath());
            videoView.setVideoURI(uri);
        }
    }

    @Override
    public void onAmazonFileDownloadError(String path, File file) {
        if (path.equals(url)) {
            AmazonHelper.removeListener(this);

            errorVideo();
        }
    }

    private void errorVideo() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closing the dialog and finishing leaves the screen, because there is nothing
                // left to play.
                dialog.cancel();
                finish();
            }
        };

        Utils.showMessage(getString(R.string.errorvideo), getString(R.string.title_ok), this, listener);
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Clears the matching request before showing the handler's error text.
        if (handler == handlerGetUrlVideo) {
            handlerGetUrlVideo = null;
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }
}
