/*
 * Runs a dialog-style screen that records mono AAC audio from the microphone into a timestamped
 * file in the media folder and hands that file's path back to the calling activity. onCreate
 * configures one MediaRecorder up front, but it is only prepared and started when the start button
 * is tapped. bIsplaying marks a recording in progress and gates every stop and release. Stop
 * returns RESULT_OK with the path in the "audiofile" extra, or RESULT_CANCELED if stopping threw;
 * close finishes without setting a result, and onDestroy releases any recorder still held.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.io.File;

public class AudioRecorder extends BaseActivity {

    /**
     * True only between a successful start and the next stop or close; calling stop on a recorder
     * that never started throws, so both handlers check this first.
     */
    private boolean bIsplaying = false;
    private MediaRecorder mediaRecorder;
    private ImageView btnStartRecord, btnStopRecord;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private RelativeLayout clDialogTitlebar;

    File audioFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audiorecord);

        // With outside touches ignored and back disabled, the only ways out are the close and stop
        // buttons.
        setFinishOnTouchOutside(false);
        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
        btnStartRecord = (ImageView) findViewById(R.id.btnStartRecord);
        btnStopRecord = (ImageView) findViewById(R.id.btnStopRecord);
        btnStopRecord.setEnabled(false);

        // Must run after the views are looked up, since it styles those fields.
        setBrandColor();

        ImageView btnlogo = (ImageView)this.findViewById(R.id.btnlogo);

        File mediaFolder = new File(Utils.GetMediaFolder(AudioRecorder.this));
        if(!mediaFolder.exists()){
            mediaFolder.mkdir();
        }

        // Current milliseconds keep repeated recordings on the same day from overwriting each
        // other.
        String audioFileName = "audio_" + Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis()) + ".mp3";
        audioFile = new File(mediaFolder, audioFileName);

        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, or the setters throw IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        // 16 kHz on a single channel.
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioChannels(1);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If recording never started, the recorder is neither stopped nor released
                    // here; onDestroy releases it.
                    if (mediaRecorder != null && bIsplaying) {
                        mediaRecorder.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed stop usually means no valid audio was written, so the partial file
                    // is removed.
                    audioFile.delete();
                } finally {
                    if (mediaRecorder != null && bIsplaying) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    bIsplaying = false;
                    finish();
                }
            }
        });

        btnStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If prepare or start throws, the stack trace is printed, bIsplaying stays
                    // false and the buttons keep their state.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    bIsplaying = true;
                    btnStopRecord.setEnabled(true);
                    Theme.setImageViewEnabled(AudioRecorder.this,btnStopRecord,true);
                    Theme.setImageViewEnabled(AudioRecorder.this,btnStartRecord,false);
                    Toast.makeText(getApplicationContext(), R.string.title_audio_record_started, Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnStopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean stopFailed = false;
                try {
                    if (mediaRecorder != null && bIsplaying) {
                        mediaRecorder.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    audioFile.delete();
                    stopFailed = true;
                } finally {
                    if (mediaRecorder != null && bIsplaying) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    bIsplaying = false;
                    btnStopRecord.setEnabled(false);
                    btnStopRecord.setEnabled(true);
                    Theme.setImageViewEnabled(AudioRecorder.this,btnStopRecord,false);
                    Theme.setImageViewEnabled(AudioRecorder.this,btnStartRecord,true);
                    Bundle extras = new Bundle();
                    // The path is added even when stopFailed is true and the file was deleted;
                    // callers should check the result code.
                    if(audioFile!=null){
                        extras.putString("audiofile", audioFile.getAbsolutePath());
                    }
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    // Which result code is sent depends only on stopFailed.
                    AudioRecorder.this.setResult(stopFailed ? RESULT_CANCELED : RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Sets the start image enabled and the stop image disabled, then paints the title bar, title
     * text and close button with the theme's brand and text colours.
     */
    private void setBrandColor(){
        Theme.setImageViewEnabled(AudioRecorder.this,btnStartRecord,true);
        Theme.setImageViewEnabled(AudioRecorder.this,btnStopRecord,false);
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(AudioRecorder.this,btnCloseDialog,true,Theme.getTextColor(),Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

    }

    @Override
    protected void onDestroy() {
        // Covers leaving while a recorder is configured but was never released, such as closing
        // before starting.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty so the back key cannot dismiss the screen mid-recording.
     */
    @Override
    public void onBackPressed() {
    }

}
