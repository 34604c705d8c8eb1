/*
 * Callback that receives the downloaded file and whether the download succeeded.
 */
package ifs.ra.activities;

import java.io.File;

public interface DownloaderListener {
	void showDownload(File result, boolean download_ok);
	
}
