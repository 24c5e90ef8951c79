/*
 * Reads and writes two values in the app's default shared preferences: the chosen server name,
 * which defaults to "Ra", and the refresh interval in milliseconds, which defaults to 30000. Both
 * setters log the new value and commit at once.
 */
package com.elmeren.regnum_war_status.Class;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elmeren.regnum_war_status.RegnumConstants;

public class Prefs implements RegnumConstants{

	static final String TAG = "Prefs";

	public static String getServeur(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("Serveur","Ra");
	}

	public static void setServeur(Context context,String serveur){
		Log.d(TAG,"setServeur:"+serveur);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("Serveur", serveur);
		// commit writes synchronously before returning, so a following getServeur sees the new
		// name.
		preference_editor.commit();
	}

	public static long getRefreshTime(Context context){
		// The interval is stored as a string, which setRefreshTime writes by concatenation; a
		// stored value that is not a number makes parseLong throw NumberFormatException.
		String refreshInMillis = (PreferenceManager.getDefaultSharedPreferences(context)).getString("refreshprefs","30000");
		return Long.parseLong(refreshInMillis);
	}
	
	public static void setRefreshTime(Context context,long refreshInMillis){
		Log.d(TAG,"setRefreshTime:"+refreshInMillis);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("refreshprefs",""+refreshInMillis);
		preference_editor.commit();
	}

}
