/*
 * Builds and posts a status-bar notification whose icon comes from the realm code and whose sound
 * comes from the user's sound preference; tapping it opens the main activity. A static counter
 * gives each notification its own id and PendingIntent request code. sendNotif returns the counter
 * after incrementing it, so CancelNotification subtracts one to reach the notification just
 * posted. The counter is static, process-wide state and starts again at 1 when the class is
 * reloaded.
 */
package com.elmeren.regnum_war_status.Class;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elmeren.regnum_war_status.R;
import com.elmeren.regnum_war_status.RegnumConstants;
import com.elmeren.regnum_war_status.Regnum_war_status;

public class Notif implements RegnumConstants{

	static int notifid = 1;
	public static int sendNotif(Context context,CharSequence notificationTitle, CharSequence notificationDesc,int notifsound,int realmCode){

		// Set the icon, scrolling text and timestamp
		int icon = 0;
		// A realm code matching none of the three cases leaves the icon at 0.
		switch (realmCode){
		case ALSIUS:
			icon = R.drawable.shield_alsius;
			break;
		case IGNIS:
			icon = R.drawable.shield_ignis;
			break;
		case SYRTIS:
			icon = R.drawable.shield_syrtis;
			break;
		}

		Notification notification = new Notification(icon, notificationTitle, System.currentTimeMillis());


		String notifsoundprefs = (PreferenceManager.getDefaultSharedPreferences(context)).getString("notifsoundprefs", "Elmeren sounds");
		if(notifsoundprefs.equals("Elmeren sounds")){
			// Only values 0 to 3 select a bundled sound; any other value leaves the sound unset.
			if(notifsound == 0){
				notification.sound = Uri.parse("android.resource://com.elmeren.regnum_war_status/"+R.raw.s0);
			}

			if(notifsound == 1){
				notification.sound = Uri.parse("android.resource://com.elmeren.regnum_war_status/"+R.raw.s1);
			}
			if(notifsound == 2){
				notification.sound = Uri.parse("android.resource://com.elmeren.regnum_war_status/"+R.raw.s2);
			}
			if(notifsound == 3){
				notification.sound = Uri.parse("android.resource://com.elmeren.regnum_war_status/"+R.raw.s3);
			}

		}
		// Original sound uses the system default sound rather than a bundled file; any preference
		// value other than the three shown leaves the sound unset.
		if(notifsoundprefs.equals("Original sound")) notification.defaults = Notification.DEFAULT_SOUND;
		if(notifsoundprefs.equals("No sound")){

		}

		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent = new  Intent(context, Regnum_war_status.class);

		// Passing notifid as the request code gives each notification a PendingIntent separate
		// from earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifid,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(context, notificationTitle, notificationDesc, contentIntent);

		// Send the notification.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifid, notification);
		notifid++;

		// Returns the next id, not the one just used: after posting notification 1 this returns 2.
		return notifid;
	}

	public static void CancelNotification(Context context,String notifyId){


		if(notifyId == null) return;
		if(notifyId.equals("")) return;

		// Expects the value returned by sendNotif, kept as text: "2" cancels notification 1. A
		// non-numeric string throws NumberFormatException.
		int lastNotifId = Integer.parseInt(notifyId)-1;
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		nMgr.cancel(lastNotifId);
	}

}
