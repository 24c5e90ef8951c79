/*
 * Compares a version code published on a fixed site with the installed one and, on a higher value,
 * drives a download and install. The steps follow a set order. startCheck reads the version on its
 * calling thread, then switches to the UI thread for the dialog. The Yes button shows a progress
 * dialog and posts the download back to the calling thread through the Handler. A final hop to the
 * UI thread dismisses the progress, then starts the installer or shows an error toast.
 */
package com.elmeren.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.elmeren.klib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Offers the newer version of an application published on the maker's site.
 */
public class Update {

	static final String SITE = "http://www.war-status.example/";

	/**
	 * Reads the latest version code from folder/appName.txt; when it is higher than the installed
	 * one, asks whether to download folder/fileName.ext and hands it to the installer. Runs on a
	 * thread that has a Looper: the download is posted back to that thread.
	 */
	public void startCheck(final Activity activity, String appName, String ext, String fileName,
			String folder) {
		// Made here on the calling thread rather than inside the click listener, which runs on the
		// UI thread, so that the posted download runs on the thread that called startCheck.
		final Handler handler = new Handler();
		final String url = SITE + folder + "/" + fileName + "." + ext;
		final File file = new File(activity.getExternalFilesDir(null), fileName + "." + ext);
		try {
			BufferedReader rd = new Network().getHtmlFromUrl(SITE + folder + "/" + appName + ".txt", 1);
			// Only the first line counts. A missing line gives null, so trim throws, and a
			// non-number makes parseInt throw. Like a failed connection, which gets just one try,
			// both end in the catch below.
			int latest = Integer.parseInt(rd.readLine().trim());
			rd.close();
			// An equal or lower code offers nothing: a published 11 against an installed 11
			// returns here.
			if (latest <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
				return;
			}
		} catch (Exception e) {
			// No version read: nothing is offered.
			e.printStackTrace();
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(R.string.update_title)
						.setMessage(R.string.update_message)
						.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final ProgressDialog progress = ProgressDialog.show(activity,
										activity.getString(R.string.progress_wait),
										activity.getString(R.string.progress_downloading));
								handler.post(new Runnable() {
									public void run() {
										final boolean ok = download(url, file);
										activity.runOnUiThread(new Runnable() {
											public void run() {
												progress.dismiss();
												if (ok) {
													Intent install = new Intent(Intent.ACTION_VIEW);
													install.setDataAndType(Uri.fromFile(file),
															"application/vnd.android.package-archive");
													install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													activity.startActivity(install);
												} else {
													Toast.makeText(activity, R.string.update_error,
															Toast.LENGTH_LONG).show();
												}
											}
										});
									}
								});
							}
						}).setNegativeButton(R.string.update_no, null).show();
			}
		});
	}

	boolean download(String url, File file) {
		try {
			InputStream is = new URL(url).openStream();
			FileOutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			// read gives -1 at end of stream, which ends the copy.
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Any failure, such as a package absent from the site, gives false, which startCheck
			// turns into the error toast.
			return false;
		}
	}
}
