/*
 * Shows and manages the media (photos, videos, audio and PDFs) attached to one record, which is
 * identified by the intent's ref_id and source. On creation the activity loads the server list
 * through SyncHandlerGetListaFotos. Each capture or pick action first passes through a permission
 * chain keyed by checkStorage, then ends in onActivityResult, which calls insertMedia or
 * insertMediaBatch to register the file on the server. When that registration reports back in
 * syncDone, the server id and keyName are copied onto the matching adapter item, and uploadMedia
 * builds thumbnails and queues WorkManager uploads through uploadTransfer. checkUpload turns each
 * upload state into a status value and reports it with SyncHandlerUpdateMediaStatus. The adapter
 * and the medias list are filled side by side, and both are cleared together before every reload.
 */
package ifs.ra.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import id.zelory.compressor.Compressor;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.MediaAdapter;
import ifs.ra.amazon.UploadWorker;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.Foto;
import ifs.ra.obj.Media;
import ifs.ra.obj.Media.MediaType;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddMedia;
import ifs.ra.sync.SyncHandlerAddMediaBatch;
import ifs.ra.sync.SyncHandlerDBLog;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteMedia;
import ifs.ra.sync.SyncHandlerGetListaFotos;
import ifs.ra.sync.SyncHandlerUpdateMediaStatus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener, as the delegate for every sync handler it starts, and as the
 * listener for PDF downloads started in showPdf.
 */
public class MediaGallery extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, DownloaderListener {

	ImageView imgGaleria, imgVideo, imgPdf, imgAudio, btnReuploadMedia;
	GridView gridView;
	/**
	 * Static, so it is shared by every instance of the activity; getViews replaces it with a new
	 * adapter each time the activity is created.
	 */
	static MediaAdapter mediaAdapter;
	ImageView btnCloseDialog, imgfoto, logo;
	private ImageView btnAccept;
	RelativeLayout clDialogTitlebar;
	TextView tvDialogTitle;
	TextView tvChecklistsNote;
	/**
	 * Record id read from the intent; it is sent to the list handler and stamped on every new
	 * Media as its ref_id.
	 */
	Long ref_id = 0L;
	String sDirectory;
	File videoFile;
	/**
	 * Grid position of the photo opened for editing; deleteOriginalMedia uses it when edited
	 * copies come back.
	 */
	Integer fileselect = 0;
	Boolean bFinalizada = false;
	private ArrayList<String> listPhotos_result;
	String path = "";
	/**
	 * Media source of this gallery, from the intent's "source" extra. It is passed to handlers and
	 * the adapter and compared with Globals.MediaSource values.
	 */
	private short source = 0;
	/**
	 * Not used for lookups here; close() only echoes it back to the caller.
	 */
	private int position = -1;
	/**
	 * long_imgfoto is set by a long press on the photo button and copied into isDevice when the
	 * camera opens, so the result branch knows which camera produced the photo. ok_photo blocks
	 * reopening the internal camera until its result arrives.
	 */
	Boolean long_imgfoto = false, isDevice = false, ok_photo = true;
	/**
	 * Guard that stops a second viewer or picker from launching before the first one returns;
	 * onActivityResult sets it back to true.
	 */
	Boolean isShown = true;
	/**
	 * Kept in the same order as the adapter items; grid click and long-click positions index into
	 * this list.
	 */
	ArrayList<Media> medias = new ArrayList<>();
	SyncHandlerGetListaFotos handlerGetListaFotos = null;
	SyncHandlerAddMediaBatch handlerAddMediaBatch = null;
	SyncHandlerDeleteMedia handlerDeleteMedia = null;
	SyncHandlerUpdateMediaStatus handlerUpdateMediaStatus = null;
	float aspectRatio = (float) 2.0;
	String videoFile_path = "";
	String vtitle = "";
	private String infopicture = "";
	Boolean PdfOn = false;

	/**
	 * Id and parent id of the photo opened in AmpliarFoto. The edit result uses the id as
	 * parent_id for returned photos, and both fields are reset after every edit result.
	 */
	long CODE_EDIT_PHOTO_id = 0L;
	long CODE_MEDIA_PARENT_ID = 0L;
	private int CODE_EDIT_PHOTO = 666;
	private int CODE_EDIT_SOUND = 667;
	private int CODE_EDIT_VIDEO = 668;
	public static final int CAR_PERMISSION_CAMERA = 1235;
	private static final int CAR_PERMISSION_VIDEO = 1236;
	private static final int CAR_PERMISSION_AUDIO = 1237;
	public static final int CAR_PERMISSION_STORAGE = 1238;
	private BroadcastReceiver mMessageReceiver;
	/**
	 * Pending action to run once storage permission is granted: 1 photo, 2 video, 3 gallery, 4
	 * audio, 5 show PDF, 6 pick PDF.
	 */
	private int checkStorage = 0;
	Dialog progressDialog;
	private List<PuntosDesperfectos> damages = new ArrayList<>();

	/**
	 * Single-file add handlers still in flight; syncDone recognises their replies by membership in
	 * this list and then removes them.
	 */
	private ArrayList<SyncHandlerAddMedia> addMediaHandlers = new ArrayList<>();
	private ArrayList<SyncHandlerDBLog> dBLogHandlers = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Landscape is forced on every API level except 26.
		if (Build.VERSION.SDK_INT != 26) { // Android 8
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Ratios of 1.5 or less get the alternate layout: 4:3 gives 1.33 and uses galeriafotos_43,
		// while 16:9 gives 1.78 and uses galeriafotos.
		aspectRatio = Utils.getScreenAspectRatio(this);
		if (aspectRatio <= 1.5) {
			setContentView(R.layout.galeriafotos_43);
		} else {
			setContentView(R.layout.galeriafotos);
		}
		// getBundle must run before getViews, because getViews reads PdfOn and source when it sets
		// up the PDF button and the adapter.
		getBundle();
		getViews();
		tvDialogTitle.setText(getString(R.string.gfoto));
		// When the record is finalised every add button is disabled; only the accept button stays
		// enabled.
		Theme.setImageViewEnabled(this, imgfoto, !bFinalizada);
		Theme.setImageViewEnabled(this, imgGaleria, !bFinalizada);
		Theme.setImageViewEnabled(this, imgVideo, !bFinalizada);
		Theme.setImageViewEnabled(this, imgAudio, !bFinalizada);
		Theme.setImageViewEnabled(this, imgPdf, !bFinalizada);
		Theme.setImageViewEnabled(this, btnReuploadMedia, !bFinalizada);
		Theme.setImageViewEnabled(this, btnAccept, true);
		Globals.init(this);

		// The reply arrives in syncDone, which fills the grid; the loading dialog shown next is
		// dismissed at the end of that callback.
		handlerGetListaFotos = new SyncHandlerGetListaFotos(this, this);
		handlerGetListaFotos.setId(String.valueOf(ref_id));
		handlerGetListaFotos.setSource(this.source);
		handlerGetListaFotos.start();
		// Loading dialog.
		loading();
		// Thumbnails made by file_compress are written to this folder, so it has to exist before
		// any upload.
		File folder = new File(Utils.GetMediaFolder(this) + "/thumbnail");
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on every resume and unregistered in onPause. It reacts only to broadcasts for
		// the current extension workfile id. If the closed-from-tablet flag is 1, the flag is
		// cleared silently; otherwise the message is shown and OK opens ExScheduler and finishes
		// this screen.
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("message");
				String workfile_id = intent.getStringExtra("workfile_id");
				if (workfile_id.equalsIgnoreCase("" + Globals.getvExtensionWorkfileId(MediaGallery.this))) {
					if (Globals.getvExtensionClosedFromTablet(MediaGallery.this) == 1) {
						Globals.setvExtensionClosedFromTablet(MediaGallery.this, (short) 0);
					} else {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent intent = new Intent(MediaGallery.this, ExScheduler.class);
								startActivity(intent);
								MediaGallery.this.finish();
							}
						};

						Utils.showMessage(message, getString(R.string.ok), MediaGallery.this, listener);
					}
				}
			}
		};

		// Listens on the "unique_name" action, and only for broadcasts from this app, because the
		// receiver is not exported.
		registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onPause() {
		// The loading dialog is hidden before pausing so it does not outlive the visible screen.
		hideLoading();
		super.onPause();
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses the server id from medias. On success syncDone does not remove the single item; it
	 * clears both lists and reloads the whole list from the server.
	 */
	private void deleteMedia(int pos) {
		/* prepare Delete Media Service call */
		handlerDeleteMedia = new SyncHandlerDeleteMedia(this, this);
		handlerDeleteMedia.id = medias.get(pos).id;
		handlerDeleteMedia.start();
	}

	/**
	 * Asks for confirmation before deleting, with wording picked by media kind (video, audio,
	 * document, otherwise photo). Positions outside medias are ignored.
	 */
	protected void deleteMedias(final int pos) {

		if (medias.size() > pos) {

			DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteMedia(pos);
					if (Utils.checkActivityIsFinishing(MediaGallery.this) == false && dialog != null)
						dialog.dismiss();
				}
			};

			DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (Utils.checkActivityIsFinishing(MediaGallery.this) == false && dialog != null)
						dialog.dismiss();
				}
			};

			if (medias.get(pos).isVideo()) {
				Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_del_videos), getString(R.string.si),
						listener_ok, getString(R.string.no), listener_no, false);
			} else if (medias.get(pos).isAudio()) {
				Utils.showTwoButtonsMessage(this, getString(R.string.delete_audio), getString(R.string.si),
						listener_ok, getString(R.string.no), listener_no, false);
			} else if (medias.get(pos).isDocument()) {
				Utils.showTwoButtonsMessage(this, getString(R.string.delete_document), getString(R.string.si),
						listener_ok, getString(R.string.no), listener_no, false);
			} else {
				Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_del_fotos), getString(R.string.si),
						listener_ok, getString(R.string.no), listener_no, false);
			}
		}
	}

	/**
	 * Reads the DATA column of the first row the resolver returns. It returns null only when the
	 * query yields no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Returns the document's display name, an empty string when no DocumentFile can be built, and
	 * null when building it throws.
	 */
	public String getFileName(Uri uri) {
		try {
			DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
			if (documentFile != null) {
				return documentFile.getName();
			}
		} catch (Exception e) {
			return null;
		}
		return "";
	}

	/**
	 * Dispatches on the request code. isShown is reset first so the next tap can open another
	 * screen. The local ref_id of 0 hides the field, so insertMedia's zero check passes and the
	 * parent id is 0, while insertMedia still stamps the field's ref_id on the Media.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isShown = true;
		Long ref_id = 0L;

		// The picked PDF is copied into the media folder under a temp name and inserted as type 3.
		// It is not deleted after upload, so the local copy stays viewable.
		if (requestCode == Globals.CODE_PDF) {
			if (requestCode == Globals.CODE_PDF && resultCode != RESULT_CANCELED) {
				File imgFromResult = getTemporyFileFromIntent(data);

				if (imgFromResult == null)
					return;

				String file = imgFromResult.getAbsolutePath();

				if (file == null) {
					Toast.makeText(this, getString(R.string.title_error_num_or_pdf_not_exists), Toast.LENGTH_LONG)
							.show();
					return;
				}

				insertMedia(ref_id, file, (short) 3, false, ref_id);
			}
		} else if (requestCode == CODE_EDIT_PHOTO) {
			// Worked case: photo id 42 with parent 0 is edited. With LEGEND true, the returned
			// photos are inserted with parent 42. With LEGEND false, CODE_EDIT_PHOTO_id drops to 0
			// and they are inserted as top-level photos.
			if (resultCode != RESULT_CANCELED) {
				Bundle extras = data.getExtras();
				ArrayList<String> photos_result = extras.getStringArrayList("PHOTOS");

				if (!extras.getBoolean("LEGEND", false) && CODE_MEDIA_PARENT_ID == 0L)
					CODE_EDIT_PHOTO_id = 0L;

				// With ADD set and at least one new photo that is not a legend, the user is asked
				// whether to delete the photo that was edited.
				if (extras.getBoolean("ADD", false) == true) {
					if (photos_result.size() > 0 && !extras.getBoolean("LEGEND", false)) {
						deleteOriginalMedia(fileselect);
					}
				}

				for (int i = 0; i < photos_result.size(); i++) {
					insertMedia(ref_id, photos_result.get(i), (short) MediaType.Image.Value, true, CODE_EDIT_PHOTO_id);
				}
			}
			// Reset even on cancel, so a later edit cannot inherit this parent.
			CODE_EDIT_PHOTO_id = 0L;
			CODE_MEDIA_PARENT_ID = 0L;
		} else if (requestCode == Globals.CODE_CAMERA_SHOT_REQUEST) {
			// The internal camera may return a PHOTOS list, which is inserted in one batch;
			// otherwise the single file written to path is inserted. Captured files are deleted
			// after upload.
			ok_photo = true;
			if (resultCode != RESULT_CANCELED) {
				if (!isDevice) {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							listPhotos_result = extras.getStringArrayList("PHOTOS");
						}
					}
					// Posted to the UI thread because the inserts change the adapter.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (listPhotos_result != null) {
								insertMediaBatch(0L, listPhotos_result, (short) MediaType.Image.Value, true);
							} else {
								insertMedia(0L, path, (short) MediaType.Image.Value, true, 0L);
							}
						}
					});
				} else {
					insertMedia(ref_id, path, (short) MediaType.Image.Value, true, ref_id);
				}
			}
		} else if (requestCode == Globals.CODE_PICK_IMAGE_REQUEST) {
			// Single pick (getData): the content is copied to a temp file first, so the rest of
			// the branch works on a real path.
			if (resultCode == RESULT_OK && data != null && (data.getData() != null || data.getClipData() != null)) {
				if (data.getData() != null) {
					File imgFromResult = getTemporyFileFromIntent(data);

					if (imgFromResult == null)
						return;

					String file = imgFromResult.getAbsolutePath();

					if (file == null)
						return;

					// Videos need a first-frame JPEG next to them before insert, because
					// uploadMedia looks for that frame. If no frame can be read, the video is not
					// inserted.
					if (file.indexOf(".mp4") > 0) {
						Bitmap localBitmap = Utils.retrieveVideoFrame(file);
						if (localBitmap != null) {
							String videoFramePath = file;

							createVideoFirstFrameFile(localBitmap, videoFramePath);
							insertMedia(ref_id, file, (short) MediaType.Video.Value, false, ref_id);
							localBitmap.recycle();
							localBitmap = null;
						}
					} else {
						// Integer division in MB: 5.9 MB gives 5 and is accepted, while 6.0 MB
						// gives 6 and is rejected with a toast.
						if (imgFromResult.length() / (1024 * 1024) <= 5)
							insertMedia(ref_id, file, (short) MediaType.Image.Value, false, ref_id);
						else
							Toast.makeText(this, getString(R.string.title_lenght_file_long), Toast.LENGTH_LONG).show();
					}
				} else if (data.getClipData() != null) {
					// Multiple pick (ClipData): each item's DATA path is used in place without
					// copying, so these files are inserted with delete_after_end false.
					ClipData mClipData = data.getClipData();
					for (int j = 0; j < mClipData.getItemCount(); j++) {
						ClipData.Item item = mClipData.getItemAt(j);
						Uri uri = item.getUri();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
						if (cursor != null) {
							try {
								cursor.moveToFirst();
								int originalIdx = cursor.getColumnIndex(filePathColumn[0]);
								String file = cursor.getString(originalIdx);
								// If the filepath exists
								if (file != null) {
									String imgDecodableString = getPath(uri);
									if (file.indexOf(".mp4") > 0) {
										Bitmap localBitmap = Utils.retrieveVideoFrame(imgDecodableString);
										if (localBitmap != null) {
											String videoFramePath = imgDecodableString;

											createVideoFirstFrameFile(localBitmap, videoFramePath);
											insertMedia(ref_id, file, (short) MediaType.Video.Value, false, ref_id);
											localBitmap.recycle();
											localBitmap = null;
										}
									} else {
										File imgFromResult = new File(file);
										if (imgFromResult.length() / (1024 * 1024) <= 5)
											insertMedia(ref_id, file, (short) MediaType.Image.Value, false, ref_id);
										else
											Toast.makeText(this, getString(R.string.title_lenght_file_long),
													Toast.LENGTH_LONG).show();
									}
								} else {
									// The filepath doesn't exist, lets get the file using the id. We must obtain the
									// id
									// of the image depending on how Android has stored your image
									String wholeID = DocumentsContract.getDocumentId(uri);

									// Getting the id without the last element
									if (wholeID != null && wholeID.split(":").length > 1) {
										String id = wholeID.split(":")[1];

										String[] column = { MediaStore.Images.Media.DATA };

										// Where id is equal to
										String sel = MediaStore.Images.Media._ID + "=?";

										// The second query reuses the cursor variable, so the
										// finally block closes this cursor.
										cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
												sel, new String[] { id }, null);
										int columnIndex = cursor.getColumnIndex(column[0]);

										if (cursor.moveToFirst()) {
											file = cursor.getString(columnIndex);
											File imgFromResult = new File(file);

											if (imgFromResult.length() / (1024 * 1024) <= 5)
												insertMedia(ref_id, file, (short) MediaType.Image.Value, false, ref_id);
											else
												Toast.makeText(this, getString(R.string.title_lenght_file_long),
														Toast.LENGTH_LONG).show();
										}
									}
								}
							} finally {
								if (cursor != null)
									cursor.close();
							}
						}
					}
				}
			}
		} else if (requestCode == Globals.CODE_VIDEO_CAPTURE_REQUEST && resultCode == RESULT_OK) {
			// videoFile is null after the activity is recreated; videoFile_path restored from the
			// saved state then supplies the path.
			if (videoFile != null) {
				videoFile_path = videoFile.getAbsolutePath();
			}
			Bitmap localBitmap = Utils.retrieveVideoFrame(videoFile_path);
			if (localBitmap != null) {
				String videoFramePath = videoFile_path;

				createVideoFirstFrameFile(localBitmap, videoFramePath);
				insertMedia(ref_id, videoFile_path, (short) MediaType.Video.Value, true, ref_id);
				localBitmap.recycle();
				localBitmap = null;
			}
		} else if (requestCode == Globals.CODE_VIDEO_CAPTURE_REQUEST && resultCode == RESULT_CANCELED) {
			// The empty file that openVideoRecorder created in advance is deleted when the capture
			// is cancelled.
			if (videoFile != null) {
				videoFile_path = videoFile.getAbsolutePath();
			}
			Utils.deleteFile(videoFile_path);

		} else if (requestCode == Globals.CODE_SHOW_AUDIO_RECORDER && resultCode == RESULT_OK) {
			String localPath = "";
			Bundle extras = data.getExtras();

			// Without the "audiofile" extra the path stays empty and saveAudioRecorder returns
			// without inserting anything.
			if (data.hasExtra("audiofile") == true) {
				localPath = extras.getString("audiofile");
			}

			saveAudioRecorder(localPath);
		}
	}

	/**
	 * Copies the content behind the intent's Uri into the media folder as
	 * temp_<date>_<millis><ext>, using a FileChannel transfer. The extension comes from the
	 * display name, so "scan.pdf" gives ".pdf".
	 */
	private File getTemporyFileFromIntent(Intent intent) {
		File tempFile = null;

		try {

			Uri uri = intent.getData();
			String filename = getFileName(uri);
			String extension = (filename != null && filename.lastIndexOf(".") != -1)
					? filename.substring(filename.lastIndexOf(".")) : "";

			File storagePath = new File(GetMediaFolder());
			if (!storagePath.exists()) {
				storagePath.mkdir();
			}

			// A name with no dot gives an empty extension, which becomes "." here; "report"
			// therefore produces a file name that ends in a dot.
			if (extension.indexOf(".") == -1) {
				extension = "." + extension;
			}
			filename = "temp_" + Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis()) + extension;

			// Destination path
			tempFile = new File(storagePath, filename);
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			FileInputStream inputStream = new FileInputStream(fileDescriptor);

			FileChannel inChannel = null;
			FileChannel outChannel = null;

			try {
				inChannel = inputStream.getChannel();
				outChannel = new FileOutputStream(tempFile).getChannel();
				// Transfers the whole source size in one call, starting at position 0 of the
				// destination.
				outChannel.transferFrom(inChannel, 0, inChannel.size());

			} catch (Exception e1) {
			} finally {
				if (inChannel != null) {
					try {
						inChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (outChannel != null) {
					try {
						outChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("MediaGallery", "getTemporyFileFromIntentFile : not found.");
		}
		return tempFile;
	}

	/**
	 * Creates a JPEG file with the first frame of a video and sets its filename to the same as the provided video.
	 *
	 * @param bitmap
	 * @param videoFilePath
	 */
	private void createVideoFirstFrameFile(Bitmap bitmap, String videoFilePath) {
		// "/m/video_1.mp4" becomes "/m/video_1.jpg". uploadMedia uses the same replacement to find
		// the frame again.
		String imageFileName = videoFilePath.replace(".mp4", ".jpg");
		Utils.saveBitmapToFile(this, bitmap, imageFileName);
	}

	/**
	 * Insert media to be uploaded, wait for upload (transferred to Amazon) and delete if delete_after_upload is true.
	 * 
	 * @param ref_id_          must be 0 for the media to be inserted.
	 * @param fileName         absolute path to media
	 * @param type             media type.
	 * @param delete_after_end whether the local file is deleted after the upload.
	 * @param parent_id        id of the parent media.
	 */
	private void insertMedia(Long ref_id_, String fileName, short type, boolean delete_after_end, Long parent_id) {

		// Does nothing unless the file exists and ref_id_ is 0. Otherwise the Media is added to
		// both lists with uploaded=false, and a SyncHandlerAddMedia registers it. That handler's
		// reply fills in the id and keyName in syncDone, which then starts the actual upload.
		File file = new File(fileName);

		Utils.dlog("MediaGallery insertMedia fileName : " + fileName);
		if (file.exists() && ref_id_.longValue() == 0L) {
			Media m = new Media(fileName);
			// Type 3 items take the file name after the last '/' as their title; every other type
			// starts untitled.
			if (type == 3)
				m.title = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
			else
				m.title = "";
			m.parent_id = parent_id;
			m.ref_id = ref_id;
			m.type = type;
			m.source = source;
			m.uploaded = false;

			mediaAdapter.add(m);
			medias.add(m);

			mediaAdapter.notifyDataSetChanged();

			SyncHandlerAddMedia handlerAddMedia = new SyncHandlerAddMedia(MediaGallery.this, this);
			handlerAddMedia.media = m;
			handlerAddMedia.delete_after_upload = delete_after_end;
			handlerAddMedia.start();

			// Registered so syncDone can tell this reply apart from the other handlers.
			addMediaHandlers.add(handlerAddMedia);

			// Source value 5 shows the checklist note as soon as an item is added.
			if (source == 5) {
				tvChecklistsNote.setVisibility(View.VISIBLE);
			}
			Log.d("MediaGallery.InserMedia", "Insert Media to DB filename : " + fileName);
		}
	}

	/**
	 * Registers all qualifying files with one handler, titled with the intent's "title" extra. The
	 * batch handler is not kept in addMediaHandlers; syncDone recognises its reply by type.
	 */
	private void insertMediaBatch(Long ref_id_, ArrayList<String> fileNames, short type, boolean delete_after_end) {

		SyncHandlerAddMediaBatch handlerAddMediaBatch = new SyncHandlerAddMediaBatch(MediaGallery.this, this);
		handlerAddMediaBatch.delete_after_upload = delete_after_end;

		for (int i = 0; i < fileNames.size(); i++) {
			String fileName = fileNames.get(i);
			File file = new File(fileName);
			Utils.dlog("MediaGallery insertMediaBatch fileName : " + fileName);

			if (file.exists() && ref_id_.longValue() == 0L) {
				Media m = new Media(fileName);
				m.title = vtitle;
				m.ref_id = ref_id;
				m.type = type;
				m.source = source;
				m.uploaded = false;

				mediaAdapter.add(m);
				medias.add(m);

				handlerAddMediaBatch.mediaList.add(m);
				Log.d("MediaGallery.InserMedB", "Insert Media Batch to DB filename : " + fileName);
			}
		}
		// Started even when no file qualified, in which case its mediaList is empty.
		handlerAddMediaBatch.start();
		mediaAdapter.notifyDataSetChanged();
		Log.d("MediaGallery.InserMedB", "addMediaHandlersBatch.add(handlerAddMediaBatch) ");
	}

	/**
	 * Creates an empty file at path named foto_<date>_<millis>. GetMediaFolder also rewrites
	 * sDirectory, so RUTA below carries the media folder.
	 */
	protected void openCamera() {
		if (ok_photo == true) {
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				String filename = "foto_" + Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis());

				path = GetMediaFolder() + "/" + filename;
				File file = new File(path);
				try {
					if (!file.exists()) {
						File parent = file.getParentFile();
						if (!parent.exists())
							parent.mkdirs();
						file.createNewFile();
					}
				} catch (IOException e) {
					Utils.dlog("MediaGallery openCamera exception : " + e.getMessage());
				}

				// The file is shared through the app's FileProvider authority, so the camera app
				// can write to it.
				Uri imageUri = FileProvider
						.getUriForFile(this, "ifs.ra.fileprovider", file);

				isDevice = long_imgfoto;
				if (isDevice) { // captura de la app de la camara del dispositivo
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Asks for a size limit of 1 MB (1 * 1024 * 1024 bytes).
					in.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(1 * 1024 * 1024));
					in.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					PackageManager pm = getPackageManager();
					List<ResolveInfo> infos = pm.queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
					// Read and write access to the output Uri is granted to every activity that
					// can handle the capture intent, because any of them may be chosen.
					for (ResolveInfo info : infos)
						grantUriPermission(info.activityInfo.packageName, imageUri,
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(in, Globals.CODE_CAMERA_SHOT_REQUEST);
				} else { // captura de la app de la camara interna
					// Cleared here and set back when the CODE_CAMERA_SHOT_REQUEST result arrives,
					// so repeated taps open only one internal camera.
					ok_photo = false;
					Intent i = new Intent(MediaGallery.this, Fotoapparat_c.class);
					Bundle b = new Bundle();
					b.putString("RUTA", sDirectory);
					b.putLong("REF_ID", ref_id);
					b.putInt("SOURCE", source);
					i.putExtras(b);
					startActivityForResult(i, Globals.CODE_CAMERA_SHOT_REQUEST);
				}
			} else
				Toast.makeText(this, "SD un error", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On API 26 and above ACTION_PICK returns one item through getData. Older versions use
	 * GET_CONTENT with EXTRA_ALLOW_MULTIPLE, so results may arrive as ClipData. Both paths end in
	 * the CODE_PICK_IMAGE_REQUEST branch.
	 */
	protected void openGaleria() {
		if (isShown) {
			isShown = false;
			if (Build.VERSION.SDK_INT >= 26) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/* video/*");
				i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
				startActivityForResult(i, Globals.CODE_PICK_IMAGE_REQUEST);
			} else {
				Intent i = new Intent();
				i.setType("image/* video/*");
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				startActivityForResult(Intent.createChooser(i, "Select Picture"), Globals.CODE_PICK_IMAGE_REQUEST);
			}
		}
	}

	/**
	 * Creates the destination .mp4 in advance and keeps it in videoFile, so the result branch can
	 * find it or delete it on cancel.
	 */
	protected void openVideoRecorder() {
		File storagePath = new File(GetMediaFolder());
		if (!storagePath.exists()) {
			storagePath.mkdir();
		}

		String filename = "video_" + Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis()) + ".mp4";

		// Destination path
		videoFile = new File(storagePath, filename);

		try {
			if (!videoFile.exists()) {
				videoFile.getParentFile().mkdirs();
				videoFile.createNewFile();
			}

		} catch (IOException e) {

		}

		Uri imageUri = FileProvider
				.getUriForFile(this, "ifs.ra.fileprovider", videoFile);

		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// MediaStore quality value 1 requests high-quality capture.
		takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// When no app can record video, nothing is launched.
		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
			takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			PackageManager pm = getPackageManager();
			List<ResolveInfo> infos = pm.queryIntentActivities(takeVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : infos)
				grantUriPermission(info.activityInfo.packageName, imageUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivityForResult(takeVideoIntent, Globals.CODE_VIDEO_CAPTURE_REQUEST);
		}
	}

	/**
	 * Binds the views and sets the adapter. A long press on the photo button takes the device
	 * camera path through long_imgfoto, and a normal click clears that flag. A grid tap opens the
	 * item and a grid long-press asks to delete it.
	 */
	public void getViews() {

		imgfoto = findViewById(R.id.imgfoto);
		logo = findViewById(R.id.btnlogo);
		imgGaleria = findViewById(R.id.imgGaleria);
		imgVideo = findViewById(R.id.imgVideo);
		imgAudio = findViewById(R.id.imgAudio);
		imgPdf = findViewById(R.id.imgPdf);
		btnReuploadMedia = findViewById(R.id.btnReuploadMedia);

		logo.setOnClickListener(this);
		imgfoto.setOnClickListener(this);
		imgfoto.setOnLongClickListener (new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				long_imgfoto = true;
				checkStorage = 1;
				storagePermissionCheck();
				return true;
			}
		});
		imgGaleria.setOnClickListener(this);
		imgVideo.setOnClickListener(this);
		imgAudio.setOnClickListener(this);
		imgPdf.setOnClickListener(this);
		btnReuploadMedia.setOnClickListener(this);
		imgAudio.setVisibility(View.VISIBLE);
		// The PDF button only appears when the intent's "PDF" extra is true.
		if (PdfOn == true) {
			imgPdf.setVisibility(View.VISIBLE);
		}
		tvDialogTitle = findViewById(R.id.tvDialogTitle);
		btnCloseDialog = findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(this);
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		tvChecklistsNote = findViewById(R.id.tvChecklistsNote);
		tvChecklistsNote.setTextColor(Theme.getSecondaryColor());
		tvChecklistsNote.setVisibility(View.GONE);

		gridView = findViewById(R.id.gridView);
		mediaAdapter = new MediaAdapter(this);
		mediaAdapter.setSource(source);
		gridView.setAdapter(mediaAdapter);

		btnAccept = findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(this);

		registerForContextMenu(gridView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onGridViewItemClick(position);
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				deleteMedias(position);
				return true;
			}
		});
	}

	/**
	 * DIRECTORIOCARPETA, ref_id, FINALIZADA and PDF are read without checks, so the starting
	 * intent must carry extras. The optional keys keep their field defaults when they are absent.
	 */
	private void getBundle() {

		sDirectory = getIntent().getExtras().getString("DIRECTORIOCARPETA");
		ref_id = getIntent().getExtras().getLong("ref_id");
		bFinalizada = getIntent().getExtras().getBoolean("FINALIZADA");
		PdfOn = getIntent().getExtras().getBoolean("PDF");
		if (getIntent().hasExtra("source")) {
			source = (short) getIntent().getExtras().getInt("source");
		}
		if (getIntent().hasExtra("Position")) {
			position = getIntent().getExtras().getInt("Position");
		}
		if (getIntent().hasExtra("damages")) {
			damages = getIntent().getExtras().getParcelableArrayList("damages");
		}
		if (getIntent().hasExtra("title")) {
			vtitle = getIntent().getExtras().getString("title");
		}
		if (getIntent().hasExtra("infopicture")) {
			infopicture = getIntent().getExtras().getString("infopicture");
		}
	}

	@Override
	public void onClick(View v) {
		// Each add button records its action in checkStorage and then enters the permission chain.
		// Accept, close and back all return the same result through close().
		switch (v.getId()) {

		case R.id.btnAccept:
			close();
			break;

		case R.id.btnCloseDialog:
			close();
			break;

		case R.id.btnReuploadMedia:
			reuploadMedia();
			break;

		case R.id.btnlogo:
			// A manual reload clears both lists and fetches the list again, but only when a
			// connection is available.
			if (Utils.checkInternetConnection(this)) {
				mediaAdapter.clear();
				medias.clear();
				handlerGetListaFotos = new SyncHandlerGetListaFotos(MediaGallery.this, this);
				handlerGetListaFotos.setId(String.valueOf(ref_id));
				handlerGetListaFotos.setSource(this.source);
				handlerGetListaFotos.start();
				loading();
			}
			break;

		case R.id.imgAudio:

			if (!bFinalizada) {
				checkStorage = 4;
				storagePermissionCheck();
			}

			break;

		case R.id.imgGaleria:

			if (!bFinalizada) {
				checkStorage = 3;
				storagePermissionCheck();

			}
			break;

		case R.id.imgPdf:

			if (!bFinalizada) {
				checkStorage = 6;
				storagePermissionCheck();
			}

			break;

		case R.id.imgVideo:

			if (!bFinalizada) {
				checkStorage = 2;
				storagePermissionCheck();
			}

			break;

		case R.id.imgfoto:

			if (!bFinalizada) {
				long_imgfoto = false;
				checkStorage = 1;
				storagePermissionCheck();
			}

			break;

		default:

			// Views with ids 1 to 1000 are treated as thumbnails whose tag holds the image path,
			// which is opened in AmpliarFoto.
			if (v.getId() >= 1 && v.getId() <= 1000) {
				String key = (String) v.getTag();
				Intent intent = new Intent(MediaGallery.this, AmpliarFoto.class);
				Bundle bundle = new Bundle();
				bundle.putString("ruta", key);
				bundle.putString("infopicture", infopicture);
				bundle.putInt("source", source);
				bundle.putBoolean("edit", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		}
	}

	/**
	 * The dialog is kept in progressDialog so syncDone, onPause and showDownload can dismiss it.
	 */
	private void loading() {
		DialogInterface.OnCancelListener cancelDownloadListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		progressDialog = Utils.showNewProgressDialog(MediaGallery.this, progressDialog,
				getString(R.string.comentario9));
	}

	/**
	 * Single entry point for every sync reply. Each handler is identified by reference, list
	 * membership or type. After the branch, the handler references are cleared and the dialog is
	 * dismissed, except for add replies.
	 */
	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		if (success) {
			if (handler == handlerUpdateMediaStatus) {
				// For type 3 items, the URL returned by the status update replaces the fileName in
				// medias.
				if (handlerUpdateMediaStatus.media.type == 3) {
					for (int i = 0; i < medias.size(); i++) {
						if (medias.get(i).id == handlerUpdateMediaStatus.getId()) {
							medias.get(i).fileName = handlerUpdateMediaStatus.getUrl();
							break;
						}
					}
				}

				// Statuses of 3 and above are end states set by checkUpload (3 succeeded, 4 to 6
				// failed, blocked or cancelled), so the grid and the reupload button are
				// refreshed.
				if (handlerUpdateMediaStatus.media.status >= 3) {
					int itemsCount = mediaAdapter.getCount();
					for (int i = 0; i < itemsCount; i++) {
						if (mediaAdapter.getItem(i).id == handlerUpdateMediaStatus.media.id) {
							mediaAdapter.getItem(i).status = handlerUpdateMediaStatus.media.status;
							mediaAdapter.notifyDataSetChanged();
						}
					}
					checkShowReuploadButton();
				}
			} else if (handler == handlerGetListaFotos) {
				int itemsCount = mediaAdapter.getCount();
				tvChecklistsNote.setVisibility(View.GONE);
				for (int i = 0; i < handlerGetListaFotos.getFotos().size(); i++) {
					Foto foto = handlerGetListaFotos.getFotos().get(i);
					// Damage photos shown in a gallery of another source get a title taken from
					// the damage point whose id equals the photo's ref_id.
					if (((foto.getSource() == Globals.MediaSource.Damages.Value) 
							&& source != Globals.MediaSource.Damages.Value) && damages != null
							|| ((foto.getSource() == Globals.MediaSource.RentacarDamage.Value)
									&& source != Globals.MediaSource.RentacarDamage.Value) && damages != null) {
						for (int j = 0; j < damages.size(); j++) {
							PuntosDesperfectos punto = damages.get(j);
							if (punto.getId().intValue() == foto.ref_id) {
								int resId = punto.getTipo();
								String title;
								// Types 0 and 1 share one title; 2 and 3 each have their own; any
								// other type gets an empty title.
								switch (resId) {
								case 0:
								case 1:
									title = getResources().getString(R.string.title_aranazo_profundo);
									break;
								case 2:
									title = getResources().getString(R.string.title_aranazo_superficial_abr);
									break;
								case 3:
									title = getResources().getString(R.string.title_bulto);
									break;
								default:
									title = "";
									break;
								}
								// With width specifiers, the third point (j=2) with title T gives
								// "T # 3", because %2d pads 3 to two characters.
								foto.setTitulo(String.format("%1s #%2d", title, j + 1));
								break;
							}
						}
					}

					Media media = Media.FromFoto(foto);
					mediaAdapter.add(media);
					// Since && binds first, Checklist photos always show the note, and Action
					// photos show it only in a Checklist gallery.
					if (foto.getSource() == Globals.MediaSource.Checklist.Value
							|| foto.getSource() == Globals.MediaSource.Action.Value
									&& source == Globals.MediaSource.Checklist.Value) {
						tvChecklistsNote.setVisibility(View.VISIBLE);
					}

					medias.add(media);
				}
				checkShowReuploadButton();
				mediaAdapter.notifyDataSetChanged();
			}

			// Finds the adapter item by a case-insensitive fileName match and copies the server
			// id, title and keyName onto it. The loop index is left at the match, or at the item
			// count when nothing matched, and becomes uploadMedia's position.
			if (addMediaHandlers.contains(handler)) {
				SyncHandlerAddMedia temp = (SyncHandlerAddMedia) handler;
				Log.d("MediaGallery.SyncDone",
						"Insert Media to DB end filename : " + temp.media.fileName + " keyname : " + temp.media.keyName);
				int itemsCount = mediaAdapter.getCount();
				int i;
				for (i = 0; i < itemsCount; i++) {
					if (mediaAdapter.getItem(i).fileName.equalsIgnoreCase(temp.media.fileName)) {
						mediaAdapter.getItem(i).id = temp.media.id;

						mediaAdapter.getItem(i).title = temp.media.title;
						mediaAdapter.getItem(i).fileName = temp.media.fileName;
						mediaAdapter.getItem(i).keyName = temp.media.keyName;

						break;
					}
					if (mediaAdapter.getItem(i).source == Globals.MediaSource.Checklist.Value
							|| mediaAdapter.getItem(i).source == Globals.MediaSource.Action.Value
									&& source == Globals.MediaSource.Checklist.Value) {
						tvChecklistsNote.setVisibility(View.VISIBLE);
					}
				}

				hideLoading();

				// The upload is skipped when the local file is already gone; the grid is only
				// refreshed.
				File fileUpload = new File(temp.media.fileName);
				if (fileUpload.exists()) {
					uploadMedia(temp.media.keyName, fileUpload, i, temp.media.type, temp.delete_after_upload);
				} else
					mediaAdapter.notifyDataSetChanged();
			} else if (handler instanceof SyncHandlerAddMediaBatch) {
				// Batch reply: each adapter item is matched against the batch list by file name,
				// and each match is uploaded with its adapter index.
				SyncHandlerAddMediaBatch temp = (SyncHandlerAddMediaBatch) handler;
				Log.d("MediaGallery.SyncDone", "SyncDone Media Batch ");
				int itemsCount = mediaAdapter.getCount();
				int i;
				for (i = 0; i < itemsCount; i++) {

					for (int j = 0; j < temp.mediaList.size(); j++) {

						if (mediaAdapter.getItem(i).fileName.equalsIgnoreCase(temp.mediaList.get(j).fileName)) {
							Log.d("MediaGallery.SyncDone", "Insert Media Batch to DB end filename : "
									+ temp.mediaList.get(j).fileName + " keyname : " + temp.mediaList.get(j).keyName);
							mediaAdapter.getItem(i).id = temp.mediaList.get(j).id;

							mediaAdapter.getItem(i).title = temp.mediaList.get(j).title;
							mediaAdapter.getItem(i).fileName = temp.mediaList.get(j).fileName;
							mediaAdapter.getItem(i).keyName = temp.mediaList.get(j).keyName;
							if (mediaAdapter.getItem(i).title.compareTo("") == 0)
								mediaAdapter.getItem(i).title = vtitle;
							File fileUpload = new File(temp.mediaList.get(j).fileName);
							if (fileUpload.exists()) {
								uploadMedia(temp.mediaList.get(j).keyName, fileUpload, i, temp.mediaList.get(j).type,
										temp.delete_after_upload);
							}
							break;
						}
					}
					if (mediaAdapter.getItem(i).source == Globals.MediaSource.Checklist.Value
							|| mediaAdapter.getItem(i).source == Globals.MediaSource.Action.Value
									&& source == Globals.MediaSource.Checklist.Value) {
						tvChecklistsNote.setVisibility(View.VISIBLE);
					}
				}

				// With an empty adapter, each batch file is uploaded with position -1, so no grid
				// item is updated.
				if (mediaAdapter.getCount() == 0) {
					for (i = 0; i < temp.mediaList.size(); i++) {

						File fileUpload = new File(temp.mediaList.get(i).fileName);
						if (fileUpload.exists()) {
							uploadMedia(temp.mediaList.get(i).keyName, fileUpload, -1, temp.mediaList.get(i).type,
									temp.delete_after_upload);
						}
					}
				} else
					mediaAdapter.notifyDataSetChanged();

				hideLoading();
			} else if (handler == handlerDeleteMedia) {
				mediaAdapter.clear();
				medias.clear();
				handlerGetListaFotos = new SyncHandlerGetListaFotos(MediaGallery.this, this);
				handlerGetListaFotos.setId(String.valueOf(ref_id));
				handlerGetListaFotos.setSource(this.source);
				handlerGetListaFotos.start();
			}
		} else if (handler.getCancelled() == false)
			Utils.checkAccess(this, handler);

		if (handler == handlerGetListaFotos)
			handlerGetListaFotos = null;
		if (addMediaHandlers.contains(handler)) {
			addMediaHandlers.remove(handler);
			handler = null;
		}
		if (dBLogHandlers.contains(handler)) {
			dBLogHandlers.remove(handler);
			handler = null;
		}
		if (handler == handlerDeleteMedia)
			handlerDeleteMedia = null;
		// Add replies leave the dialog alone; the single-add branch already called hideLoading.
		if (Utils.checkActivityIsFinishing(this) == false && progressDialog != null
				&& !(handler instanceof SyncHandlerAddMedia) && !(handler instanceof SyncHandlerAddMediaBatch)) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * Shrinks the image into a JPEG of at most 227x132 at quality 85 in the thumbnail folder, then
	 * renames it to the key's last segment. Key "a/b/v_frame.jpg" gives thumbnail/v_frame.jpg. The
	 * destination path is returned even if compression threw.
	 */
	private String file_compress(String key, String filename) {
		String filename_return = key.substring(key.lastIndexOf("/") + 1);
		String destination = Utils.GetMediaFolder(this) + "/thumbnail/" + filename_return;
		File actualImageFile = new File(destination);
		File imgFile = new File(filename);
		try {
			actualImageFile = new Compressor(this).setMaxWidth(227).setMaxHeight(132).setQuality(85)
					.setCompressFormat(Bitmap.CompressFormat.JPEG)
					.setDestinationDirectoryPath(Utils.GetMediaFolder(this) + "/thumbnail/").compressToFile(imgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		actualImageFile.renameTo(new File(destination));
		return destination;
	}

	/**
	 * Uploads thumbnails first, then places the file in the media folder under the key's last
	 * segment and queues the main upload. For a video, the frame next to it is compressed,
	 * uploaded under the key with ".mp4" replaced by "_frame.jpg", and the local frame is deleted.
	 */
	public void uploadMedia(String key, File fileUpload, int position, short type, boolean delete_after_upload) {
		if (type == MediaType.Video.Value) {
			String videoFramePathTemp = fileUpload.getAbsolutePath().replace(".mp4", ".jpg");
			String keyVideo = key.replace(".mp4", "_frame.jpg");
			String filename_destination = file_compress(keyVideo, videoFramePathTemp);
			Utils.deleteFile(videoFramePathTemp);
			uploadTransfer(keyVideo, filename_destination, true);
		}

		String key_temp = key.substring(key.lastIndexOf("/") + 1);
		// Type 0 gets a thumbnail uploaded under the key with ".jpg" replaced by "_thumb.jpg".
		if (type == 0) {
			String filename_thumb = file_compress(key, fileUpload.getAbsolutePath());
			uploadTransfer(key.replace(".jpg", "_thumb.jpg"), filename_thumb, true);
		}
		File localMedia = new File(GetMediaFolder());
		if (!localMedia.exists()) {
			localMedia.mkdir();
		}
		File filenameDestination = new File(localMedia, key_temp);

		// Keep the original file and copy it to the media folder.
		if ((type == MediaType.Image.Value) && delete_after_upload == false
				|| ((type == MediaType.Video.Value) && (delete_after_upload == false))
				|| (type == MediaType.Document.Value)) {
			try {
				Utils.copyFile(fileUpload, filenameDestination);
			} catch (Exception e) {
			}
		}
		// Move the file to the media folder.
		else {
			fileUpload.renameTo(filenameDestination);
			Utils.deleteTemporalFiles(this);
		}

		// Point the list item to the local copy and upload the file to S3.
		if (mediaAdapter != null && mediaAdapter.getCount() > position && position > 0) {
			mediaAdapter.getItem(position).fileName = filenameDestination.getAbsolutePath();
			mediaAdapter.notifyDataSetChanged();
		}
		// The delete flag travels in the work tag, and checkUpload uses it to delete the local
		// file once the upload succeeds.
		uploadTransfer(key, filenameDestination.getPath(), delete_after_upload);

		CarLog.Companion.LogInfo(
				"Amazon File Upload Queued : " + key + " delete_after_upload : " + delete_after_upload,
				"MediaGallery", this, this);
		Log.d("MediaGallery.uploadMedi", "Amazon File Upload Queued : " + key);
	}

	/**
	 * File type 2 means video and uses its own request code, so the grant returns to
	 * openVideoRecorder; every other type opens the camera.
	 */
	private void cameraPermissionCheck(int fileType) {
		int requestCode = CAR_PERMISSION_CAMERA;
		if (fileType == 2)
			requestCode = CAR_PERMISSION_VIDEO;
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, requestCode);
		} else {
			if (fileType == 2)
				openVideoRecorder();
			else
				openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant resumes the action that asked for it. A denial, or an empty result array, does
		// nothing.
		if (requestCode == CAR_PERMISSION_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else if (requestCode == CAR_PERMISSION_VIDEO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openVideoRecorder();
		} else if (requestCode == CAR_PERMISSION_AUDIO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openAudioRecorder();
		} else if (requestCode == CAR_PERMISSION_STORAGE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// For storage, the pending action is read from checkStorage. Code 5 re-runs
			// storagePermissionCheck, which now passes and reaches showPdf.
			if (checkStorage == 3) {
				openGaleria();
			} else if (checkStorage == 4) {
				audioPermissionCheck();
			} else if (checkStorage == 5) {
				storagePermissionCheck();
			} else if (checkStorage == 6) {
				openPdf();
			} else {
				cameraPermissionCheck(checkStorage);
			}
		}
	}

	/**
	 * Guarded by isShown like the other launchers. When storage is not mounted the guard is
	 * restored, because no result will come back to reset it.
	 */
	protected void openAudioRecorder() {
		if (isShown) {
			isShown = false;
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaGallery.this, AudioRecorder.class);
				startActivityForResult(intent, Globals.CODE_SHOW_AUDIO_RECORDER);
			} else {
				Toast.makeText(this, "SD un error", Toast.LENGTH_SHORT).show();
				isShown = true;
			}
		}
	}

	/**
	 * Recorded audio is inserted as a top-level item and deleted locally after upload; an empty or
	 * null path is ignored.
	 */
	protected void saveAudioRecorder(String localPath) {
		String faudio;

		if (localPath == null || localPath.equalsIgnoreCase("")) {
			return;
		}
		try {
			faudio = localPath;

			insertMedia(0L, faudio, (short) MediaType.Audio.Value, true, 0L);
		} catch (Exception e) {

		}
	}

	/**
	 * The request is made only when every listed permission is missing; holding any one of them is
	 * enough to go on to checkStorage(). API 33 and above checks the media permissions, and older
	 * versions check external storage.
	 */
	private void storagePermissionCheck() {
		if(Build.VERSION.SDK_INT >= 33) {
			if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[] { Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO }, CAR_PERMISSION_STORAGE);
			} else {
				checkStorage();
			}
		} else {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE }, CAR_PERMISSION_STORAGE);
			} else {
				checkStorage();
			}
		}

	}

	/**
	 * Runs the action recorded in checkStorage. Codes 1 and 2, and any other value, fall through
	 * to the camera check, which opens video only for 2.
	 */
	private void checkStorage() {
		if (checkStorage == 3) {
			openGaleria();
		} else if (checkStorage == 4) {
			audioPermissionCheck();
		} else if (checkStorage == 5) {
			showPdf();
		} else if (checkStorage == 6) {
			openPdf();
		} else {
			cameraPermissionCheck(checkStorage);
		}
	}

	private void audioPermissionCheck() {
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, CAR_PERMISSION_AUDIO);
		} else {
			openAudioRecorder();
		}
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		Utils.parseHandlerMessage(this, handler.getErrorMessage());

		if (handler == handlerGetListaFotos)
			handlerGetListaFotos = null;
		if (addMediaHandlers.contains(handler)) {
			addMediaHandlers.remove(handler);
			handler = null;
		}
		if (dBLogHandlers.contains(handler)) {
			dBLogHandlers.remove(handler);
			handler = null;
		}
		if (handler == handlerDeleteMedia)
			handlerDeleteMedia = null;
	}

	/**
	 * Returns RESULT_OK with the number of items in the grid (0 when there is no adapter) and the
	 * caller's position.
	 */
	private void close() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if (mediaAdapter != null && mediaAdapter.getCount() > 0)
			bundle.putInt("media", mediaAdapter.getCount());
		else
			bundle.putInt("media", 0);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Saved so the camera and video results can still find their files, and the reload can use the
	 * same record, after the process is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putLong("ref_id", ref_id);
		outState.putShort("source", source);
		if (videoFile != null)
			outState.putString("videoFile_path", videoFile.getAbsolutePath());
		else
			outState.putString("videoFile_path", "");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			this.videoFile_path = savedInstanceState.getString("videoFile_path");
			this.path = savedInstanceState.getString("path");
			this.ref_id = savedInstanceState.getLong("ref_id");
			this.source = savedInstanceState.getShort("source");
		}
	}

	/**
	 * The positive button only dismisses the dialog, which keeps the original; the negative button
	 * deletes the item at pos from the server.
	 */
	protected void deleteOriginalMedia(final int pos) {
		DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (Utils.checkActivityIsFinishing(MediaGallery.this) == false && dialog != null)
					dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteMedia(pos);
				if (Utils.checkActivityIsFinishing(MediaGallery.this) == false && dialog != null)
					dialog.dismiss();
			}
		};

		Utils.showTwoButtonsMessage(this, getString(R.string.title_delete_photo_original), getString(R.string.si),
				listener_ok, getString(R.string.no), listener_no, false);

	}

	/**
	 * Opens the item in the viewer for its kind. Videos play from keyName when present, otherwise
	 * from the local file. Audio opens the server GetImage URL. Documents go through the
	 * permission chain to showPdf. Photos open AmpliarFoto, whose result returns to the
	 * CODE_EDIT_PHOTO branch.
	 */
	void onGridViewItemClick(int position) {
		if (isShown && medias.size() > position) {
			isShown = false;
			Media selectedMedia = medias.get(position);
			if (selectedMedia.isVideo()) {
				Intent intent = new Intent(MediaGallery.this, Vervideos.class);
				Bundle bundle = new Bundle();
				if (selectedMedia != null) {
					if (selectedMedia.keyName != null && !selectedMedia.keyName.equalsIgnoreCase(""))
						bundle.putString("url", selectedMedia.keyName);
					else
						bundle.putString("url", selectedMedia.fileName);
					intent.putExtras(bundle);
					startActivityForResult(intent, CODE_EDIT_VIDEO);
				} else
					isShown = true;
			} else if (selectedMedia.isAudio()) {
				try {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// The URL carries the media id, width 250, the validation key, ra 3 and the
					// item's source.
					String szeURL = String.format(Globals.getvHost()
							+ "/wsaux/Service.svc/GetImage?action=audio&id=%s&width=%d&validation_key=%s&ra=%d",
							selectedMedia.id, 250, Globals.getvValidation_key(), 3);
					szeURL += String.format("&source=%d", selectedMedia.source);
					Uri data = Uri.parse(szeURL);
					intent.setDataAndType(data, "audio/*");
					startActivityForResult(intent, CODE_EDIT_SOUND);
				} catch (Exception e) {
					isShown = true;
				}
			} else if (selectedMedia.isDocument()) {
				// pdfUrl is the item's url when set. For a local file, the file is moved to the
				// media folder under a name cut from keyName: "x/ra/12/doc.pdf" gives "12/doc.pdf"
				// and then "doc.pdf".
				checkStorage = 5;
				pdfId = selectedMedia.id;
				if (selectedMedia.url != null && !selectedMedia.url.isEmpty()) {
					pdfUrl = selectedMedia.url;
				} else if (selectedMedia.fileName.indexOf("https://") == -1) {
					File fileDoc = new File(selectedMedia.fileName);
					String mediaName = selectedMedia.keyName.substring(selectedMedia.keyName.indexOf("/ra/") + 4,
							selectedMedia.keyName.length());
					if (mediaName.indexOf("/") != -1) {
						mediaName = mediaName.substring(mediaName.indexOf("/") + 1, mediaName.length());
					}
					File tempFile = new File(GetMediaFolder() + "/", mediaName);
					if (tempFile.getAbsolutePath().toString().compareTo(fileDoc.getAbsolutePath().toString()) != 0) {
						fileDoc.renameTo(tempFile);
						Utils.deleteTemporalFiles(this);
					}
					pdfUrl = tempFile.getAbsolutePath();
				} else {
					pdfUrl = selectedMedia.fileName;
				}

				storagePermissionCheck();
			} else {

				Intent intent = new Intent(MediaGallery.this, AmpliarFoto.class);
				Bundle bundle = new Bundle();
				if (selectedMedia != null) {
					// Remembered for the edit result: the id becomes parent_id of returned photos,
					// and the position locates the original to delete.
					CODE_EDIT_PHOTO_id = selectedMedia.id;
					CODE_MEDIA_PARENT_ID = selectedMedia.parent_id;
					fileselect = position;
					bundle.putString("ruta", String.valueOf(selectedMedia.id));
					bundle.putInt("source", selectedMedia.source);
					bundle.putString("keyname", selectedMedia.url);
					bundle.putString("infopicture", infopicture);
					bundle.putBoolean("edit", true);
					// Legends can only be added to top-level photos, meaning those whose parent_id
					// is 0.
					bundle.putBoolean("enabledlegend", selectedMedia.parent_id == 0L);
					intent.putExtras(bundle);
					startActivityForResult(intent, CODE_EDIT_PHOTO);
				} else
					isShown = true;
			}
		}
	}

	/**
	 * Queues one UploadWorker job whose input holds the file path, key and Globals storage
	 * settings, retrying with a linear 20-second backoff. The tag encodes key, file_path and the
	 * delete flag as comma-separated name:value pairs for checkUpload. The matching Media, if any,
	 * is marked status 1 and reported to the server.
	 */
	private void uploadTransfer(String key, String filePath, boolean delete_after_upload) {
		Data.Builder data;

		data = new Data.Builder();

		// Put the data.
		data.putString("file_path", filePath);
		data.putString("key", key);
		data.putString("bucket", Globals.getvAmazonBucket());
		data.putString("id", Globals.getvAmazonId());
		data.putString("secret", Globals.getvAmazonSecret());
		data.putString("endpoint", Globals.getvAmazonEndpoint());

		// Construct a OneTimeWorkRequest.
		final OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
				.setInputData(data.build()).setBackoffCriteria(BackoffPolicy.LINEAR, 20L, TimeUnit.SECONDS)
				.addTag(
						"key:" + key + ",file_path:" + filePath + ",delete_after_upload:" + (delete_after_upload ? "true" : "false"))
				.build();

		WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);

		final LiveData<WorkInfo> uploadLiveData = WorkManager.getInstance(getApplicationContext())
				.getWorkInfoByIdLiveData(uploadWorkRequest.getId());
		// Observed without a lifecycle owner, so the observer removes itself once the work reaches
		// a finished state.
		uploadLiveData.observeForever(new Observer<WorkInfo>() {
			@Override
			public void onChanged(WorkInfo workInfo) {
				checkUpload(workInfo);
				if (workInfo != null && workInfo.getState().isFinished()) {
					uploadLiveData.removeObserver(this);
				}
			}
		});

		// Thumbnail and frame keys match no Media, so only the main upload updates a status here.
		Media m = getMediaByKey(key);
		if (m != null) {
			m.status = 1;
			m.fileName = filePath;

			handlerUpdateMediaStatus = new SyncHandlerUpdateMediaStatus(MediaGallery.this, this);
			handlerUpdateMediaStatus.media = m;
			handlerUpdateMediaStatus.start();

		}
		Log.d("UploadWork", "Upload queued: " + filePath);
	}

	/**
	 * Rebuilds key, path and delete flag from the work tag. "file_path:/m/a.jpg" yields
	 * "/m/a.jpg", since each value is the text after the first ':'. Then the work state is mapped
	 * onto the Media's status and reported.
	 */
	public void checkUpload(WorkInfo workInfo) {
		if (workInfo != null) {
			String keyName = "";
			String fileName = "";
			Boolean deleteTemp = false;

			String[] vTags = workInfo.getTags().toArray(new String[workInfo.getTags().size()]);

			// Skip tags that are not ours, like the worker class name.
			for (String sTmp : vTags) {
				if (!sTmp.startsWith("ifs")) {
					String[] vattributes = sTmp.split(",");
					for (String attr : vattributes) {
						if (attr.startsWith("key:"))
							keyName = attr.split(":")[1];
						else if (attr.startsWith("file_path:"))
							fileName = attr.split(":")[1];
						else if (attr.startsWith("delete_after_upload:")) {
							deleteTemp = Boolean.parseBoolean(attr.split(":")[1]);
						}
					}
				}
			}

			Media m = getMediaByKey(keyName);
			// No Media for the key means a thumbnail or frame upload; once it succeeds with the
			// delete flag set, its local file is deleted.
			if (m == null) {
				if (workInfo.getState() == WorkInfo.State.SUCCEEDED && deleteTemp == true) {
					Log.d("updateCompleted", "Delete thumbnail: " + fileName);
					Utils.deleteFile(fileName);
				}
			} else {

				System.out.println("TAGS: " + workInfo.getTags());
				// RUNNING becomes 2, SUCCEEDED 3, FAILED 4, BLOCKED 5 and CANCELLED 6. ENQUEUED
				// keeps the current status but is still reported.
				if (workInfo.getState() == WorkInfo.State.RUNNING) {
					Log.d("UploadWork", "Uploading image: " + keyName);
					CarLog.Companion.LogInfo("UploadWork Amazon uploading: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
					m.status = 2;
				} else if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
					Log.d("UploadWork", "Enqueued image: " + keyName);
					CarLog.Companion.LogInfo("UploadWork Amazon enqueued: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
				} else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
					m.status = 3;
					CarLog.Companion.LogInfo("UploadWork Amazon upload successfully: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
					uploadedSuccessfully(keyName, fileName, deleteTemp);
				} else if (workInfo.getState() == WorkInfo.State.FAILED) {
					m.status = 4;
					CarLog.Companion.LogInfo("UploadWork Amazon Error uploading, work failed: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
					Log.e("UploadWork", "Error uploading: Work failed" + keyName);
				} else if (workInfo.getState() == WorkInfo.State.BLOCKED) {
					m.status = 5;
					CarLog.Companion.LogInfo("UploadWork Amazon Error uploading, work blocked: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
					Log.e("UploadWork", "Error uploading: Work blocked" + keyName);
				} else if (workInfo.getState() == WorkInfo.State.CANCELLED) {
					m.status = 6;
					CarLog.Companion.LogInfo("UploadWork Amazon Error uploading, work cancelled: " + keyName + " OutputData: " + workInfo.getOutputData(),
							"MediaGallery", this, this);
					Log.e("UploadWork", "Error uploading: Work cancelled" + keyName);
				}
				m.fileName = fileName;

				handlerUpdateMediaStatus = new SyncHandlerUpdateMediaStatus(MediaGallery.this, this);
				handlerUpdateMediaStatus.media = m;
				handlerUpdateMediaStatus.start();

			}
		}
	}

	/**
	 * Returns the first adapter item whose keyName equals the given key ignoring case, or null
	 * when there is none.
	 */
	private Media getMediaByKey(String keyName) {
		int itemsCount = mediaAdapter.getCount();
		for (int i = 0; i < itemsCount; i++) {
			if (mediaAdapter.getItem(i).keyName.equalsIgnoreCase(keyName))
				return mediaAdapter.getItem(i);
		}
		return null;
	}

	/**
	 * Deletes the local file and temp files when requested, then marks the item uploaded and
	 * refreshes the grid.
	 */
	private void uploadedSuccessfully(String keyName, String fileName, Boolean delete_after_upload) {
		if (delete_after_upload == true) {
			Log.d("updateCompleted", "Delete : " + fileName);
			CarLog.Companion.LogInfo("Amazon updateCompleted delete : " + keyName + " filename : " + fileName,
					"MediaGallery", this, this);
			Utils.deleteFile(fileName);
			Utils.deleteTemporalFiles(this);

		}
		Media m = getMediaByKey(keyName);
		m.uploaded = true;
		mediaAdapter.notifyDataSetChanged();
		CarLog.Companion.LogInfo("Amazon File Uploaded : " + keyName + " filename : " + fileName, "MediaGallery",
				this, this);
	}

	/**
	 * Set by onGridViewItemClick before the permission chain reaches showPdf.
	 */
	long pdfId;
	String pdfUrl;

	/**
	 * An https URL is downloaded as document_<id>.pdf and opened in showDownload. Any other value
	 * is treated as a local path and opened through the FileProvider. isShown is always restored
	 * at the end.
	 */
	private void showPdf() {
		if (pdfUrl.indexOf("https://") != -1) {
			try {

				// Turns "&amp;" into "&" in URLs that came back HTML-escaped.
				String url = pdfUrl.replace("amp;", "");
				progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
				Downloader download = new Downloader(this);
				download.setListener(this);
				download.execute(url, String.format("document_%s.pdf", String.valueOf(pdfId)));
			} catch (Exception e) {
				isShown = true;
			}
		} else {

			Uri uriForFile = FileProvider.getUriForFile(this, "ifs.ra.fileprovider",
					new File(pdfUrl));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uriForFile, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {
				isShown = true;
			}
		}
		isShown = true;
	}

	@Override
	public void showDownload(File file, boolean bStatus) {
		if (Utils.checkActivityIsFinishing(MediaGallery.this) == false && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);

		Uri uriForFile = FileProvider.getUriForFile(this, "ifs.ra.fileprovider", file);
		intent.setDataAndType(uriForFile, "application/pdf");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos)
			grantUriPermission(info.activityInfo.packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, Globals.CODE_DOWNLOAD);
	}

	/**
	 * Also rewrites sDirectory, so any caller refreshes that field as a side effect.
	 */
	private String GetMediaFolder() {
		sDirectory = Utils.GetMediaFolder(this);
		return sDirectory;
	}

	/**
	 * Opens a picker for openable PDFs; the result returns to the CODE_PDF branch. Exceptions are
	 * ignored.
	 */
	protected void openPdf() {
		PackageManager packageManager;
		try {
			packageManager = this.getApplication().getPackageManager();

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("application/pdf");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
			startActivityForResult(intent, Globals.CODE_PDF);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the reupload button when at least one item ended failed, blocked or cancelled (status
	 * above 3) and its local file still exists.
	 */
	private void checkShowReuploadButton() {
		int itemsCount = mediaAdapter.getCount();
		for (int i = 0; i < itemsCount; i++) {
			if (mediaAdapter.getItem(i).status > 3 && Utils.existsFile(mediaAdapter.getItem(i).fileName)) {
				btnReuploadMedia.setVisibility(View.VISIBLE);
				return;
			}
		}
		btnReuploadMedia.setVisibility(View.GONE);

	}

	/**
	 * Uploads each such item again with delete_after_upload true, reusing its existing keyName, so
	 * the new work updates the same Media.
	 */
	private void reuploadMedia() {
		int itemsCount = mediaAdapter.getCount();
		for (int i = 0; i < itemsCount; i++) {
			if (mediaAdapter.getItem(i).status > 3 && Utils.existsFile(mediaAdapter.getItem(i).fileName)) {
				File fileUpload = new File(mediaAdapter.getItem(i).fileName);
				uploadMedia(mediaAdapter.getItem(i).keyName, fileUpload, i, mediaAdapter.getItem(i).type, true);
			}
		}
	}
}
