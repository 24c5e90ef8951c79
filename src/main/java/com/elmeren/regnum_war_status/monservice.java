/*
 * Runs a background Android service that repeatedly scrapes a ranking page for which realm owns
 * each fort, redraws a home-screen widget, and posts notifications when a realm loses its castle
 * and forts. A java Timer ticks every FORT_REFRESHTIME and counts elapsed down. When elapsed drops
 * below zero, the tick rereads preferences, downloads ownership and redraws the widget; otherwise
 * it only advances the gate countdowns in fortanalyse_service. Binder clients read the static
 * realmArray and map bitmap and can switch server through recharge_monservice. The timer task,
 * onStart and refreshNow all lock the service instance.
 */
package com.elmeren.regnum_war_status;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.elmeren.lib.Network;
import com.elmeren.regnum_war_status.Class.Notif;
import com.elmeren.regnum_war_status.Class.Prefs;
import com.elmeren.regnum_war_status.Class.Tool;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class monservice extends Service implements RegnumConstants {
	private static final String TAG = monservice.class.getSimpleName();
	
	public static Bitmap bitmapMap;
	/**
	 * Shared statically with binder clients. In each realm's fortArray, index 0 is the castle and
	 * 1 and 2 are its forts, as the notification texts in fortanalyse_service treat them.
	 */
	public static ArrayList<Realm> realmArray = new ArrayList<Realm>();

	/**
	 * Milliseconds left before the next full download, since countTv divides it by 1000 and the
	 * timer period is FORT_REFRESHTIME milliseconds.
	 */
	long elapsed = 0;
	static Timer timer;
	private static TimerTask task;

	private Handler handler;
	private Runnable runnable;

	Intent notificationIntent;
	PendingIntent contentIntent;
	Notification notification;

	Context context;
	
	static long countTv = 0;
	Calendar calendrier = Calendar.getInstance();
	long alsius_gate = 0, ignis_gate = 0, syrtis_gate = 0;
	int couleur, notifsound = 0;
	String mapformat = "", username = "", serveur = "", serveur_old = "", job = "", Royaume = "", notifprefs = "",
			notifsoundprefs = "", classement_trouve = "", Realm = "", Race = "", Race2 = "", Level = "", Rp = "",
			imageUrl = "", urlMapSourceCode = "";
	Boolean checkrp;
	long refreshInt = 1;
	SharedPreferences preferences;
	int premier_lancement = 1, notifid = 1, icon = R.drawable.regnum_icon;
	CharSequence contentTitle, contentText, tickerText = "Notification Regnum war status";

	RemoteViews remoteViews, updateViews;
	ComponentName thisWidget;

	/**
	 * Id of the notification last posted for each realm, indexed by realm code; 0 means none,
	 * otherwise a new alert cancels the old one first.
	 */
	int[] notifIDsend = new int[3];

	AppWidgetManager appWidgetManager;
	AppWidgetManager manager;

	public NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private final Imonservice.Stub mBinder = new Imonservice.Stub() {

		@Override
		public List<Realm> getRealmArray() throws RemoteException {
			return realmArray;
		}

		@Override
		public Bitmap getMapBitmap() throws RemoteException {
			return bitmapMap;
		}

		@Override
		public long getServiceCountdownValue() throws RemoteException {
			return elapsed;
		}

		@Override
		public void recharge_monservice(String serveur) {
			// Compared before serveur is overwritten, so only a real change of server wipes the
			// collected fort state.
			boolean isNewServer = !serveur.equals(monservice.this.serveur);

			monservice.this.serveur = serveur;

			urlMapSourceCode = "http://www.regnumonline.com.ar/ranking/index.php?l=1&realm=0&opt=1&world="
					.concat(monservice.this.serveur.toLowerCase());
			imageUrl = "http://www.regnumonline.com.ar/ranking/data/".concat(monservice.this.serveur.toLowerCase()).concat(
					"/gen_map.jpg");

			refreshNow(isNewServer);
		}

		@Override
		public Bitmap ranking_pic(Bitmap test) throws RemoteException {
			return bitmapMap;
		}
	};


	/**
	 * Runs on a binder thread. Synchronized with the timer task and onStart, so the realm list is
	 * never rebuilt while another thread reads it.
	 */
	synchronized void refreshNow(boolean clearAllData) {
		if (clearAllData)
			initRealmArray();

		// Restarts the countdown at a full interval so the timer does not start another download
		// right after this one.
		elapsed = Prefs.getRefreshTime(getApplicationContext());
		recharge_prefs();
	}

	@Override
	public void onCreate() {

		updateViews = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
		manager = AppWidgetManager.getInstance(this);
		thisWidget = new ComponentName(this, RegnumWidget.class);
		updateViews.setTextViewText(R.id.wrefresh, "Waiting for refresh");
		manager.updateAppWidget(thisWidget, updateViews);
	}
	
	public void initRealmArray(){
		// Added in this order because realmArray.get(ALSIUS) and the other lookups use the realm
		// code as the list position.
		realmArray.clear();
		realmArray.add(new Realm(ALSIUS));
		realmArray.add(new Realm(IGNIS));
		realmArray.add(new Realm(SYRTIS));
	}
	/**
	 * Hands every fort back to the realm that owns it by default and zeroes each realm countdown.
	 */
	public void resetWarCounters(){
		for(Realm realm : realmArray){
			for(Fort fort : realm.fortArray)
				fort.realmOwner = realm.realm;

			realm.realmTimer = 0L;
		}
	}

	@Override
	public void onDestroy() {
		updateViews.setTextViewText(R.id.wrefresh, "Service stopped !");
		manager.updateAppWidget(thisWidget, updateViews);

		// Cancels the timer so no tick touches the widget or notifications after the service is
		// destroyed.
		stopTimer();
	}

	@Override
	public synchronized void onStart(Intent intent, int startid) {
		// Each start discards the old fort state and runs a download at once through startTimer.
		initRealmArray();
		startTimer(true);

	}

	public void recharge_prefs() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		serveur_old = serveur;
		username = preferences.getString("username", "unknow");
		serveur = Prefs.getServeur(getApplicationContext());
		job = preferences.getString("job", "");
		mapformat = preferences.getString("mapformat", "Text");
		checkrp = preferences.getBoolean("checkrp", false);
		Royaume = preferences.getString("realm", "");
		refreshInt = Prefs.getRefreshTime(getApplicationContext());
		notifprefs = preferences.getString("notifprefs", "All");

		urlMapSourceCode = "http://www.regnumonline.com.ar/ranking/index.php?l=1&realm=0&opt=1&world="
				.concat(serveur.toLowerCase());
		imageUrl = "http://www.regnumonline.com.ar/ranking/data/".concat(serveur.toLowerCase()).concat("/gen_map.jpg");

		if (realmArray == null)
			initRealmArray();

		refreshFortData();
	}

	public void startTimer(boolean init) {
		Log.w(TAG, "startTimer");
		// Cancelling first leaves only one task ticking, even after repeated onStart calls.
		stopTimer();

		task = new TimerTask() {

			public void run() {
				synchronized (monservice.this) {
					// Example: if elapsed equals one step, this tick brings it to 0, which is not
					// below zero, so only the gate countdowns advance. The next tick makes it
					// negative, which resets it to refreshInt, downloads and redraws.
					elapsed -= FORT_REFRESHTIME;

					countTv = elapsed / 1000;
					if (elapsed < 0) {
						elapsed = refreshInt;
						recharge_prefs();
						reload_widget();
					} else {
						fortanalyse_service();
					}
				}
			}
		};

		// Downloads once on this thread before scheduling so the widget has data. The first tick,
		// with delay 0, then takes one step off elapsed.
		elapsed = refreshInt;
		recharge_prefs();
		reload_widget();

		timer = new Timer();
		try {
			timer.scheduleAtFixedRate(task, 0, FORT_REFRESHTIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimer() {
		Log.w(TAG, "stopTimer");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void reload_widget() {

		// Draws only once the realms exist and the Alsius castle entry has a name.
		if (realmArray != null && realmArray.get(ALSIUS).fortArray.get(IMPERIA).fortName != "") {

			//Code commun forts names
			updateViews.setTextColor(R.id.walsius1,
							Tool.testcouleur(realmArray.get(ALSIUS).fortArray.get(IMPERIA).realmOwner));
			updateViews.setTextViewText(R.id.walsius1, "Imperia");
			updateViews.setTextColor(R.id.walsius2,
					Tool.testcouleur(realmArray.get(ALSIUS).fortArray.get(PINOS).realmOwner));
			updateViews.setTextViewText(R.id.walsius2, "Pinos");
			updateViews.setTextColor(R.id.walsius3,
					Tool.testcouleur(realmArray.get(ALSIUS).fortArray.get(TRELL).realmOwner));
			updateViews.setTextViewText(R.id.walsius3, "Trell");
			updateViews.setTextColor(R.id.wignis1,
					Tool.testcouleur(realmArray.get(IGNIS).fortArray.get(SHANA).realmOwner));
			updateViews.setTextViewText(R.id.wignis1, "Shana");
			updateViews.setTextColor(R.id.wignis2,
					Tool.testcouleur(realmArray.get(IGNIS).fortArray.get(MENI).realmOwner));
			updateViews.setTextViewText(R.id.wignis2, "Meni");
			updateViews.setTextColor(R.id.wignis3,
					Tool.testcouleur(realmArray.get(IGNIS).fortArray.get(SAMAL).realmOwner));
			updateViews.setTextViewText(R.id.wignis3, "Samal");
			updateViews.setTextColor(R.id.wsyrtis1,
					Tool.testcouleur(realmArray.get(SYRTIS).fortArray.get(EFERIAS).realmOwner));
			updateViews.setTextViewText(R.id.wsyrtis1, "Eferias");
			updateViews.setTextColor(R.id.wsyrtis2,
					Tool.testcouleur(realmArray.get(SYRTIS).fortArray.get(ALGAROS).realmOwner));
			updateViews.setTextViewText(R.id.wsyrtis2, "Algaros");
			updateViews.setTextColor(R.id.wsyrtis3,
					Tool.testcouleur(realmArray.get(SYRTIS).fortArray.get(STONE).realmOwner));
			updateViews.setTextViewText(R.id.wsyrtis3, "stone");
			calendrier = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field, and no value is zero-padded, so 3:05:07 in the
			// afternoon shows as 3h5m7.
			updateViews.setTextViewText(R.id.wrefresh, "Last " + serveur + " refresh "
					+ calendrier.get(Calendar.HOUR) + "h" + calendrier.get(Calendar.MINUTE) + "m"
					+ calendrier.get(Calendar.SECOND));
			manager.updateAppWidget(thisWidget, updateViews);

		}
	}


	void downloadMapText_service(String url_cible) {
		try {
			BufferedReader rd = new Network().getHtmlFromUrl(url_cible, 1);
			String line;

			int i = 0;
			// Each fort is shown as an icon whose file name carries the owning realm; the order of
			// matches on the page gives which fort is meant.
			Pattern p = Pattern.compile("images/\\w{4}_(.*?).gif(.*?)");

			while ((line = rd.readLine()) != null) {

				Matcher m = p.matcher(line);
				if (m.find()) {

					// Example: a line with src="images/fort_ignis.gif" gives images/fort_ignis.gif
					// after the quote split, ignis.gif after the underscore split, and ignis after
					// the dot split.
					String[] line2 = line.split("\"")[1].split("_")[1].split("\\.");

					// Matches 0 to 2 set the Alsius forts, 3 to 5 the Ignis forts and 6 to 8 the
					// Syrtis forts; any match after the ninth changes nothing.
					if (i == 0)
						realmArray.get(ALSIUS).fortArray.get(IMPERIA).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 1)
						realmArray.get(ALSIUS).fortArray.get(PINOS).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 2)
						realmArray.get(ALSIUS).fortArray.get(TRELL).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 3)
						realmArray.get(IGNIS).fortArray.get(SHANA).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 4)
						realmArray.get(IGNIS).fortArray.get(MENI).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 5)
						realmArray.get(IGNIS).fortArray.get(SAMAL).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 6)
						realmArray.get(SYRTIS).fortArray.get(EFERIAS).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 7)
						realmArray.get(SYRTIS).fortArray.get(ALGAROS).realmOwner = getRealmCodeFromName(line2[0]);
					if (i == 8)
						realmArray.get(SYRTIS).fortArray.get(STONE).realmOwner = getRealmCodeFromName(line2[0]);

					i++;
				}
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares against lowercase names because the icon file names are lowercase. Any other name
	 * yields 4.
	 */
	int getRealmCodeFromName(String name) {
		if (name.equals("Alsius".toLowerCase()))
			return ALSIUS;
		else if (name.equals("Ignis".toLowerCase()))
			return IGNIS;
		else if (name.equals("Syrtis".toLowerCase()))
			return SYRTIS;
		else
			return 4;
	}

	String getNameFromRealmCode(int code) {

		switch (code) {
			case ALSIUS:
				return "Alsius";
			case IGNIS:
				return "Ignis";
			case SYRTIS:
				return "Syrtis";

		}

		// Codes other than the three realms, such as the 4 returned for an unknown name, give an
		// empty name in notification text.
		return "";
	}

	void refreshFortData() {
		Network n = new Network();
		// When offline, nothing is downloaded and the danger analysis is skipped, so the previous
		// state stays on display.
		if (n.isOnline(this)) {
			downloadMapText_service(urlMapSourceCode);

			// The map image is fetched only in Graphic format; otherwise the previous bitmap is
			// kept.
			if (mapformat.equals("Graphic")) {
				bitmapMap = new Network().getBitmapFromUrl(imageUrl);
			}

			fortanalyse_service();
		}
	}

	void fortanalyse_service() {
		for(Realm realm : realmArray){
			// While the gate is vulnerable, realmTimer counts the open window down. When it runs
			// out, the realm returns to a calm state with a fresh countdown.
			if (realm.isGateVulnerable) {
				realm.realmTimer -= FORT_REFRESHTIME;

				if (realm.realmTimer <= 0) {
					realm.isFortsStateBad = false;
					realm.dangerFactor = 0;
					realm.isGateVulnerable = false;
					realm.realmTimer = TIME_BEFORE_DOOR_VULNERABLE;
				}
			}
			// Danger requires the castle to be held by another realm that also holds at least one
			// of the two forts. Example: the Ignis castle and one fort held by Syrtis gives danger
			// 1; if Syrtis holds both forts as well, it gives danger 2.
			if ((realm.fortArray.get(0).realmOwner != realm.realm)
					&& ((realm.fortArray.get(1).realmOwner == realm.fortArray.get(0).realmOwner)
						|| (realm.fortArray.get(2).realmOwner == realm.fortArray.get(0).realmOwner))) {
				if ((realm.fortArray.get(1).realmOwner == realm.fortArray.get(0).realmOwner)
						&& (realm.fortArray.get(2).realmOwner == realm.fortArray.get(0).realmOwner)) {
					
					// Notifies only when dangerFactor changes, so repeated ticks in the same state
					// do not notify again; notifprefs limits alerts to one realm name or All.
					if ((notifprefs.equals("All") || notifprefs.equals(realm.realmName))
							&& realm.dangerFactor != 2) {
						if (notifIDsend[realm.realm] != 0)
							Notif.CancelNotification(this, "" + notifIDsend[realm.realm]);

						notifIDsend[realm.realm] = Notif.sendNotif(this, realm.realmName + "("
								+ serveur + ") " + Tool.formatTime(realm.realmTimer), realm.realmName
								+ " is full captured by "
								+ getNameFromRealmCode(realm.fortArray.get(0).realmOwner), 2,
								realm.realm);
					}
					realm.dangerFactor = 2;

				} else {
					if ((notifprefs.equals("All") || notifprefs.equals(realm.realmName))
							&& realm.dangerFactor != 1) {
						if (notifIDsend[realm.realm] != 0)
							Notif.CancelNotification(this, "" + notifIDsend[realm.realm]);

						notifIDsend[realm.realm] = Notif.sendNotif(this, realm.realmName + "("
								+ serveur + ") " + Tool.formatTime(realm.realmTimer),
								"Castle and one fort captured by "
										+ getNameFromRealmCode(realm.fortArray.get(0).realmOwner), 1,
								realm.realm);
					}
					realm.dangerFactor = 1;
				}
				// The countdown is set only on the first bad tick, so later ticks keep counting
				// down instead of restarting.
				if (!realm.isFortsStateBad) {
					realm.realmTimer = TIME_BEFORE_DOOR_VULNERABLE;
					realm.isFortsStateBad = true;
					realm.isNotifSend = false;
				}

			} else {
				// Once the castle is recovered, or the attacker no longer holds a fort, all danger
				// state is cleared.
				realm.isFortsStateBad = false;
				realm.realmTimer = TIME_BEFORE_DOOR_VULNERABLE;
				realm.dangerFactor = 0;
				realm.isNotifSend = true;
			}

			if (realm.isFortsStateBad && !realm.isGateVulnerable) {
				// The countdown runs faster with higher danger. Danger 2 takes off two steps per
				// tick, so a full capture reaches the gate alert in half the ticks that danger 1
				// needs.
				realm.realmTimer -= realm.dangerFactor * FORT_REFRESHTIME;
				if (realm.realmTimer <= 0) {

					realm.isGateVulnerable = true;
					realm.isNotifSend = false;
					// From here the vulnerable-window check at the top of the loop counts
					// TIME_TWO_HOUR_DOOR down, and this block is skipped while isGateVulnerable
					// holds.
					realm.realmTimer = TIME_TWO_HOUR_DOOR;

					if (notifIDsend[realm.realm] != 0)
						Notif.CancelNotification(this, "" + notifIDsend[realm.realm]);

					notifIDsend[realm.realm] = Notif.sendNotif(this, realm.realmName
							+ "(" + serveur + ") Door alert", realm.realmName + " has X on 2h",
							3, realm.realm);
				}
			}
		}

	}
}
