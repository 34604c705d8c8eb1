/*
 * Downloads a URL on a background thread into a named file in a "temporal" folder under the app
 * media folder, then reports the file and a success flag to a DownloaderListener. execute takes
 * the URL first and then the file name. setListener must be called before execute, because
 * onPostExecute calls the listener.
 */
package ifs.ra.activities;

import android.content.Context;
import android.os.AsyncTask;

import ifs.ra.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader extends AsyncTask<String, Void, File> {
	private boolean download_ok = false;

	private Context ctx;

	public Downloader(Context c){
		ctx = c;
	}

	protected void onPreExecute(){
	}

	@Override
	protected File doInBackground(String... params) {
		String folderPath = Utils.GetMediaFolder(ctx) + "/temporal";
		File direct = new File(folderPath) ;
		if(!direct.exists()) direct.mkdir();
		

		// The File is returned whether or not the download succeeds, and download_ok tells the
		// listener which.
		File result = new File(folderPath,params[1]);
		try {
			result.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		DownloadFile(params[0], result);

		return result;
	}

	@Override
	protected void onPostExecute(File result) {
		dl.showDownload(result, download_ok);
	}

	@Override
	protected void onProgressUpdate(Void... values) {}
	
	public void DownloadFile(String fileURL, File directory) {
		try {
			FileOutputStream f = new FileOutputStream(directory);
			URL u = new URL(fileURL);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.connect();
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies the stream in 1024-byte chunks until read returns -1. download_ok becomes
			// true only after the loop and close finish without an exception.
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			f.close();
			download_ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			download_ok = false;
		}
	}
	
	DownloaderListener dl;

	public void setListener(DownloaderListener dl2) {
		this.dl = dl2;
	}

}
