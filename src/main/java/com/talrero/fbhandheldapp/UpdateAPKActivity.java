/*
 * Reads the version and URL extras in onCreate and starts DownloadAPKTask, which then drives the
 * screen. onPreExecute starts a main-thread progress loop, and doInBackground streams the file
 * while updating a shared volatile percent. onPostExecute ends the loop, then either reports the
 * failure message captured in the background or calls installApk. The task uses the progress bar
 * and status fields, so it must start only after onCreate has found them.
 */
package com.talrero.fbhandheldapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK that LaunchActivity found newer (extras updatableAppVersionCode and
 * updatableAppUrl), shows the progress, and hands the file to the package installer.
 */
public class UpdateAPKActivity extends FoundationActivity {

	TextView statusTextField;
	ProgressBar downloadProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateapkscreen);
		statusTextField = (TextView) findViewById(R.id.apkDownloadStatusUpdator);
		downloadProgressBar = (ProgressBar) findViewById(R.id.apkDownloadProgressBar);

		Bundle extras = getIntent().getExtras();
		// Both extras must be present; getExtras returns null for an intent with no extras, and
		// these calls would then throw.
		statusTextField.setText("Downloading version " + extras.getString("updatableAppVersionCode") + "..");
		new DownloadAPKTask().execute(extras.getString("updatableAppUrl"));
	}

	private void installApk(File apkFile) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type on a file URI is what makes the system offer the installer
		// for the downloaded file.
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
	}

	/**
	 * Downloads the URL into the app's external files folder. While it runs, downloadProgressUpdater
	 * shows the progress and posts itself again; DownloadProgressRunnable ends that loop once the
	 * download is over. Returns null when the download fails.
	 */
	class DownloadAPKTask extends AsyncTask<String, Void, File> {
		Runnable downloadProgressUpdater;
		private final Handler progressHandler = new Handler(Looper.getMainLooper());
		/**
		 * Written by the download thread and read by the main-thread updater, hence volatile.
		 */
		private volatile int downloadedPercent = 0;
		private String failureMessage;

		@Override
		protected void onPreExecute() {
			downloadProgressUpdater = new Runnable() {
				@Override
				public void run() {
					downloadProgressBar.setProgress(downloadedPercent);
					progressHandler.postDelayed(downloadProgressUpdater, 500);
				}
			};
			progressHandler.post(downloadProgressUpdater);
		}

		@Override
		protected File doInBackground(String... urls) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// The file is named after the URL's last path segment, so a URL ending in app.apk
				// writes app.apk in the external files folder, replacing any earlier copy.
				File apkFile = new File(getExternalFilesDir(null), Uri.parse(urls[0]).getLastPathSegment());
				try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(apkFile)) {
					// This is -1 when the server sends no length; the percent then stays 0 until
					// onPostExecute sets 100.
					int totalBytes = connection.getContentLength();
					int downloadedBytes = 0;
					byte[] buffer = new byte[8192];
					int count;
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
						downloadedBytes += count;
						// The product is taken in long so large files cannot overflow: 30,000,000
						// of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50, where an int
						// product would pass 2,147,483,647.
						if (totalBytes > 0)
							downloadedPercent = (int) (downloadedBytes * 100L / totalBytes);
					}
				}
				return apkFile;
			} catch (Exception ex) {
				failureMessage = ex.toString();
				return null;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// Posted before either branch, so the progress loop ends on failure as well as on
			// success.
			progressHandler.post(new DownloadProgressRunnable(this));
			if (apkFile == null) {
				statusTextField.setText("Download failed");
				TalreroAlertDialog downloadFailedAlert = new TalreroAlertDialog(UpdateAPKActivity.this, "Download failed", failureMessage);
				downloadFailedAlert.show();
			}
			else {
				downloadProgressBar.setProgress(100);
				statusTextField.setText("Download complete, starting the installer..");
				installApk(apkFile);
			}
		}
	}
}
