/*
 * Offers three network reads: a connectivity check through ConnectivityManager, an HTTP page
 * opened as a line reader with retries, and a picture decoded straight from an HTTP stream. Each
 * call opens a fresh HttpURLConnection, and no state is kept between calls.
 */
package com.elmeren.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network access shared by the activity and the service.
 */
public class Network {

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so the null test must come
		// before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the page at url, trying up to tries times; the last failure is thrown.
	 */
	public BufferedReader getHtmlFromUrl(String url, int tries) throws IOException {
		// When tries is zero or less the loop never runs and this exception is thrown; otherwise
		// each failure replaces it, so the caller gets the last one.
		IOException erreur = new IOException("No try for " + url);
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				return new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} catch (IOException e) {
				erreur = e;
			}
		}
		throw erreur;
	}

	/**
	 * Decodes the picture at url; null when it can't be read.
	 */
	public Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
