/*
 * Displays live war status for three realms by binding to a background service, polling it from a
 * timer, and redrawing fort colours, gate timers and an optional map on the UI thread. onStart
 * binds through monserviceConnection and starts a one-second timer, and onStop unbinds and stops
 * it. The service field stays null until the connection callback sets it, so the timer task, the
 * spinner listener and onResume skip every service call until then. onResume reloads preferences
 * and asks the service to reload when the server, map format or refresh interval changed. When
 * "checkrp" is set, it also scrapes a ranking page to greet the user with their rank. The activity
 * also loads and shows a MoPub interstitial and banner ad.
 */
package com.elmeren.regnum_war_status;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmeren.lib.Network;
import com.elmeren.lib.Update;
import com.elmeren.regnum_war_status.Class.Prefs;
import com.elmeren.regnum_war_status.Class.Tool;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Regnum_war_status extends Activity implements RegnumConstants,
		View.OnClickListener, MoPubInterstitial.InterstitialAdListener {

	SharedPreferences preferences;
	Spinner spinnerServer;
	LinearLayout linear_text;
	private MoPubInterstitial mMoPubInterstitial;
	private MoPubView mAdView;
	ImageView imView;
	TextView textAlsius_temp;
	TextView textIgnis_temp;
	TextView textSyrtis_temp;
	TextView textRefresh_Tv;
	TextView textTitre;
	monserviceConnection connection;
	Imonservice service;
	/**
	 * Static, so one timer exists per process; startTimer always cancels the previous one before
	 * creating a new one.
	 */
	static Timer timerActivity;
	private static TimerTask taskActivity;
	/**
	 * Shared between the timer thread, which replaces it in refreshUI, and the UI thread, which
	 * reads it; both hold the Regnum_war_status.class lock while doing so.
	 */
	private static List<Realm> realmArray = new ArrayList<Realm>();
	/**
	 * Countdown value in milliseconds as reported by the service; the screen shows it divided by
	 * 1000.
	 */
	private long elapsed = 0;
	int premier_resume = 1;
	String mapformat = "";
	String username = "";
	String serveur = "";
	String job = "";
	String Royaume = "";
	/**
	 * Empty while the user has not been found in the ranking; downloadRanking cuts it down to the
	 * rank number.
	 */
	String classement_trouve = "";
	String Realm = "";
	String Race = "";
	String Race2 = "";
	String Level = "";
	String Rp = "";
	/**
	 * Parsed from the "refreshprefs" preference in onResume and used only to detect a change
	 * between resumes.
	 */
	long refreshInt = 1;

	private static final String TAG = "regnum activité";

	// notification
	int notifid = 1;
	int icon = R.drawable.regnum_icon;
	CharSequence contentTitle;
	CharSequence contentText;
	Intent notificationIntent;
	PendingIntent contentIntent;
	CharSequence tickerText = "Notification Regnum war status";
	long when;
	Boolean checkrp;
	Context context;

	// Lier à un service
	private void initService() {
		// onServiceConnected sets the service field later and asynchronously, so service is still
		// null right after bindService returns.
		connection = new monserviceConnection();
		Intent i = new Intent();
		i.setClassName("com.elmeren.regnum_war_status",
				monservice.class.getName());
		// BIND_AUTO_CREATE creates the service if it is not running, so binding works even when
		// onCreate skipped startService while offline.
		bindService(i, connection, BIND_AUTO_CREATE);
	}

	// Delier à un service
	private void releaseService() {
		// Must pair with the bindService in initService; onStart and onStop keep the two calls
		// balanced.
		unbindService(connection);
		connection = null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Build.VERSION.SDK is a string, so it is parsed; on API levels below 10 the title bar is
		// removed, and this must happen before setContentView.
		if (Integer.parseInt(Build.VERSION.SDK) < 10) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.main);

		// Lancement du service de mise à jours
		Network net = new Network();
		if (net.isOnline(getApplicationContext())) {
			startService(new Intent(this, monservice.class));
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// spinnerserver
		spinnerServer = (Spinner) findViewById(R.id.spinnerServer);

		class ServerSelectedListener implements Spinner.OnItemSelectedListener {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The chosen server is saved first, so it persists even while the service is not
				// yet bound and the reload call below is skipped.
				Prefs.setServeur(getApplicationContext(), parent
						.getItemAtPosition(pos).toString());
				try {
					if (service != null) {
						service.recharge_monservice(parent.getItemAtPosition(pos)
								.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}

		}

		// Restores the saved server before the listener is attached.
		spinnerServer.setSelection(Tool.getServerIndexFromString(Prefs
				.getServeur(getApplicationContext())));
		spinnerServer.setOnItemSelectedListener(new ServerSelectedListener());

		// Button Report
		Button bt_report_boss = (Button) findViewById(R.id.bt_reportboss);
		bt_report_boss.setOnClickListener(this);

		// image des bosspics
		ImageView imageBosspics = (ImageView) findViewById(R.id.imageBosspics);
		imageBosspics.setOnClickListener(this);

		// button report log
		Button bt_report_log = (Button) findViewById(R.id.bt_seereportlog);
		bt_report_log.setOnClickListener(this);

		// image pour les cartes
		imView = (ImageView) findViewById(R.id.imview);
		linear_text = (LinearLayout) findViewById(R.id.linear_text);

		// police du count down timers
		Typeface tf = Typeface.createFromAsset(getAssets(), "lcd.ttf");
		// countdown timer
		textRefresh_Tv = (TextView) findViewById(R.id.refresh_tv);
		textRefresh_Tv.setTypeface(tf);

		// countdown timers
		textAlsius_temp = (TextView) findViewById(R.id.alsius_temp);
		textIgnis_temp = (TextView) findViewById(R.id.ignis_temp);
		textSyrtis_temp = (TextView) findViewById(R.id.syrtis_temp);

		// Titre
		textTitre = (TextView) findViewById(R.id.titre);

		// MoPub interstitial and banner
		mMoPubInterstitial = new MoPubInterstitial(this,
				"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mMoPubInterstitial.setInterstitialAdListener(this);
		mMoPubInterstitial.load();
	
		mAdView = (MoPubView) findViewById(R.id.adview);
		mAdView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		mAdView.loadAd();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Get the preferences changed by PreferenceScreen activity
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Old values are captured before the preferences are re-read, so a change can be detected;
		// for example, switching the server from one name to another makes the comparison below
		// non-zero and triggers recharge_monservice with the new server.
		String serveur_old = serveur;
		long refreshInt_old = refreshInt;

		username = preference.getString("username", "unknow");
		serveur = Prefs.getServeur(getApplicationContext());
		job = preference.getString("job", "");
		String mapformat_old = mapformat;
		mapformat = preference.getString("mapformat", "Text");
		checkrp = preference.getBoolean("checkrp", false);
		Royaume = preference.getString("realm", "");
		String refreshtime = preference.getString("refreshprefs", "30000");
		// The preference is stored as a string; the default "30000" parses to 30000, and a
		// non-numeric value would throw here.
		refreshInt = Integer.parseInt(refreshtime);

		if ((serveur_old.compareTo(serveur) != 0)
				|| (mapformat_old.equals(mapformat) != true)
				|| (refreshInt != refreshInt_old)) {

			try {
				if (service != null) {
					Log.d(TAG, "apel recharge_monservice() dans onResume()");
					service.recharge_monservice(serveur);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (checkrp.equals(true)) {
			textTitre.setVisibility(View.VISIBLE);
			// Runs on each resume while "checkrp" is true and fills classement_trouve, Realm,
			// Race2 and Rp, which the greeting below reads.
			downloadRanking();

			if (classement_trouve != "") {
				textTitre.setText("Welcome " + username
						+ ", you are number " + classement_trouve
						+ " from all " + Race2 + " of " + Realm + " with " + Rp
						+ " rp !");

			}

			if (classement_trouve == "") {
				textTitre.setText("Welcome " + username + ", you are not in the ranking !");
			}

		}

		if (checkrp.equals(false)) {
			textTitre.setVisibility(View.GONE);
		}

		premier_resume = 0;
		return;

	}

	/**
	 * Calling stopTimer first guarantees that only one task polls the service; the task runs
	 * immediately and then every 1000 ms, and does nothing while the service is unbound.
	 */
	public void startTimer() {

		stopTimer();

		taskActivity = new TimerTask() {
			@Override
			public void run() {
				if (service != null) {

					refreshUI();
				}
			}
		};

		timerActivity = new Timer();
		timerActivity.scheduleAtFixedRate(taskActivity, 0, 1000);
	}

	public void stopTimer() {
		if (timerActivity != null) {
			timerActivity.cancel();
			timerActivity = null;
		}
		if (taskActivity != null) {
			taskActivity.cancel(); // On détruit notre TimerTask
			taskActivity = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;

	}

	// Quand on appuie sur Preference
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the preferences item opens a screen, yet true is returned for every item.
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, Preference.class));
			break;
		}

		return true;
	}

	// Download classement regnum
	void downloadRanking() {
		// Reset on every call so that a user missing from the new page reads as not ranked.
		classement_trouve = "";
		try {
			String classement = "";
			String line = null;

			String ranking = "http://www.championsofregnum.com/ranking/index.php"
					+ "?l=1&opt=2&realm=" + Royaume
					+ "&world=" + serveur.toLowerCase() + "&filter=" + job;

			Network net = new Network();
			BufferedReader rd = net.getHtmlFromUrl(ranking,1);

			while ((line = rd.readLine()) != null) {

				if (line.indexOf("ranking_td\" align=\"left\">#") > 0) {
					classement = line;
				}

				if (line.contains("ranking_td")) {
				}

				// the four lines after the user's line hold realm, race, level and rp
				if (line.toLowerCase().indexOf(username.toLowerCase()) > 0) {
					classement_trouve = classement;
					Realm = rd.readLine();
					Race = rd.readLine();
					Level = rd.readLine();
					Rp = rd.readLine();

				}

			}
			rd.close();

			if (classement_trouve != "") {
				// Keeps the text between ">#" and the next "<"; for example, a line ending in
				// align="left">#12</td> yields "12".
				classement_trouve = classement_trouve.split(">#")[1]
						.split("<")[0];
				// Each of the four following lines keeps the text between its first ">" and the
				// next "<"; for example, "<td>Syrtis</td>" gives "Syrtis".
				Realm = Realm.split(">")[1].split("<")[0];
				Race = Race.split(">")[1].split("<")[0];
				Level = Level.split(">")[1].split("<")[0];
				Rp = Rp.split(">")[1].split("<")[0];

				// Keeps the last word of the race together with its leading space, e.g. "A B"
				// gives " B"; a race of one word is kept whole.
				Race2 = Race.substring(Math.max(0, Race.lastIndexOf(" ")));

			}
		} catch (IOException e) {
			// On an I/O failure the fields keep whatever was read so far, and classement_trouve
			// may still hold an unparsed line.
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the timer thread: it copies the data from the service, then posts the drawing to the
	 * UI thread, because views may only be touched there.
	 */
	void refreshUI() {

		// récupere les donnees depuis le service
		try {
			// If the service call throws, the list stays empty and elapsed keeps its previous
			// value. The UI thread reads the list under the same lock.
			synchronized (Regnum_war_status.class) {
				realmArray.clear();
				realmArray = service.getRealmArray();
			}
			// The countdown is read outside the lock because only the list is shared with the
			// UI-thread block.
			elapsed = service.getServiceCountdownValue();
			
		} catch (Exception e) {

			e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			public void run() {

				synchronized (Regnum_war_status.class) {
					displayColoredFortNames();

					if (mapformat.equals("Graphic")) {

						// Called after displayColoredFortNames, which shows the text layout, so in
						// "Graphic" mode this call hides it again and the map image wins on every
						// tick.
						displayMapGraphic();

					}

					updateTimersOnScreen();
				}
				// Integer division drops the fraction; for example, 45300 ms displays as "45".
				textRefresh_Tv.setText("" + elapsed / 1000);

			}
		});
		return;
	}

	/**
	 * Any exception thrown by the service call is caught, leaving the visibility switch in place
	 * without a new image.
	 */
	void displayMapGraphic() {
		// image map graphic

		linear_text.setVisibility(View.GONE);
		imView.setVisibility(View.VISIBLE);

		try {
			imView.setImageBitmap(service.getMapBitmap());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up realms and forts by the ALSIUS, PINOS and similar indices from RegnumConstants; if
	 * the list is shorter, get throws, the remaining labels keep their previous colour, and the
	 * catch swallows the error.
	 */
	void displayColoredFortNames() {

		imView.setVisibility(View.GONE);
		linear_text.setVisibility(View.VISIBLE);

		TextView textAlsius1 = (TextView) findViewById(R.id.alsius1);
		TextView textAlsius2 = (TextView) findViewById(R.id.alsius2);
		TextView textAlsius3 = (TextView) findViewById(R.id.alsius3);

		TextView textIgnis1 = (TextView) findViewById(R.id.ignis1);
		TextView textIgnis2 = (TextView) findViewById(R.id.ignis2);
		TextView textIgnis3 = (TextView) findViewById(R.id.ignis3);

		TextView textSyrtis1 = (TextView) findViewById(R.id.syrtis1);
		TextView textSyrtis2 = (TextView) findViewById(R.id.syrtis2);
		TextView textSyrtis3 = (TextView) findViewById(R.id.syrtis3);

		try {

			// Alsius
			textAlsius1.setText("Imperia");
			textAlsius1.setTextColor(Tool.testcouleur(realmArray.get(ALSIUS).fortArray
					.get(IMPERIA).realmOwner));

			textAlsius2.setText("Pinos");
			textAlsius2.setTextColor(Tool.testcouleur(realmArray.get(ALSIUS).fortArray
					.get(PINOS).realmOwner));

			textAlsius3.setText("Trell");
			textAlsius3.setTextColor(Tool.testcouleur(realmArray.get(ALSIUS).fortArray
					.get(TRELL).realmOwner));

			// Ignis
			textIgnis1.setText("Shana");
			textIgnis1.setTextColor(Tool.testcouleur(realmArray.get(IGNIS).fortArray
					.get(SHANA).realmOwner));

			textIgnis2.setText("Menirah");
			textIgnis2.setTextColor(Tool.testcouleur(realmArray.get(IGNIS).fortArray
					.get(MENI).realmOwner));

			textIgnis3.setText("Samal");
			textIgnis3.setTextColor(Tool.testcouleur(realmArray.get(IGNIS).fortArray
					.get(SAMAL).realmOwner));

			// Syrtis
			textSyrtis1.setText("Eferias");
			textSyrtis1.setTextColor(Tool.testcouleur(realmArray.get(SYRTIS).fortArray
					.get(EFERIAS).realmOwner));

			textSyrtis2.setText("Algaros");
			textSyrtis2.setTextColor(Tool.testcouleur(realmArray.get(SYRTIS).fortArray
					.get(ALGAROS).realmOwner));

			textSyrtis3.setText("Stone");
			textSyrtis3.setTextColor(Tool.testcouleur(realmArray.get(SYRTIS).fortArray
					.get(STONE).realmOwner));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each realm, a vulnerable gate takes precedence and shows the timer on red; otherwise bad
	 * fort states show the timer on orange; otherwise the text "OK" is shown on green. Realms
	 * whose id matches none of the three constants are ignored.
	 */
	void updateTimersOnScreen() {

		for (Realm realm : realmArray) {

			if (realm.realm == ALSIUS) {
				// -------Timers for ALSIUS realm Gate----------
				// ---------Forts Logic-----------------------//

				ImageView imageShieldA = (ImageView) findViewById(R.id.alsius_shield);
				if (realm.isGateVulnerable == true) {

					textAlsius_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldA.setBackgroundResource(R.drawable.rondrouge);

				} else if (realm.isFortsStateBad == true) {

					textAlsius_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldA.setBackgroundResource(R.drawable.rondorange);

				} else {

					textAlsius_temp.setText("OK");
					imageShieldA.setBackgroundResource(R.drawable.rondvert);

				}

			} else if (realm.realm == IGNIS) {
				// -------Timers for Ignis realm Gate-----------
				// ---------Forts Logic-----------------------//

				ImageView imageShieldI = (ImageView) findViewById(R.id.ignis_shield);
				if (realm.isGateVulnerable == true) {

					textIgnis_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldI.setBackgroundResource(R.drawable.rondrouge);

				} else if (realm.isFortsStateBad == true) {

					textIgnis_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldI.setBackgroundResource(R.drawable.rondorange);

				} else {
					textIgnis_temp.setText("OK");
					imageShieldI.setBackgroundResource(R.drawable.rondvert);

				}

			} else if (realm.realm == SYRTIS) {
				// -------Timers for Syrtis realm----------------
				// ---------Forts Logic-----------------------//

				ImageView imageShieldS = (ImageView) findViewById(R.id.syrtis_shield);
				if (realm.isGateVulnerable == true) {
					textSyrtis_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldS.setBackgroundResource(R.drawable.rondrouge);

				} else if (realm.isFortsStateBad == true) {
					textSyrtis_temp.setText(Tool.formatTime(realm.realmTimer));
					imageShieldS.setBackgroundResource(R.drawable.rondorange);

				} else {

					textSyrtis_temp.setText("OK");
					imageShieldS.setBackgroundResource(R.drawable.rondvert);

				}

			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Binding comes before the timer starts, although the first ticks still find service null
		// until the connection callback runs.
		initService();
		startTimer();

		// Update check
		Network net = new Network();
		if (net.isOnline(getApplicationContext())) {

			// The update check runs on its own thread with a prepared Looper so that code inside
			// startCheck that needs a message loop can run there; Looper.loop blocks and keeps
			// this thread alive.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare(); // For Preparing Message Pool for the
										// child Thread
					Update up = new Update();
					up.startCheck(Regnum_war_status.this,"regnum_war_status", "apk","regnum_war_status","jdownloads/Applications");
					Looper.loop(); // Loop in the message queue
				}
			}).start();

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Unbinding here and binding in onStart keep exactly one binding while the activity is
		// visible.
		releaseService();
		stopTimer();
	}
	
	@Override
	public void onDestroy(){
		if (mMoPubInterstitial != null) {

            mMoPubInterstitial.destroy();
        }
		super.onDestroy();
		stopTimer();
		stopService(new Intent(this,monservice.class));
	}

	// Bouton Retour : demande de quitter, minimiser ou rester
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a dialog to quit (finish), cancel, or minimize (moveTaskToBack); the
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					Regnum_war_status.this);

			// Setting Dialog Title
			alertDialog.setTitle("Want to quit ?");

			// Setting Dialog Message
			alertDialog
					.setMessage("Do you really want to close Regnum war status ?");

			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.regnum_icon);

			// Setting Positive "Yes" Button
			alertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			// Setting Negative "NO" Button
			alertDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Setting Neutral "Minimize" Button
			alertDialog.setNeutralButton("Minimize",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							moveTaskToBack(true);
						}
					});

			// Showing Alert Message
			alertDialog.show();

		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Routes the boss-pictures image and the two report buttons to their activities; other
		// views fall through to default.
		switch (v.getId()) {
		case R.id.imageBosspics:
			startActivity(new Intent(Regnum_war_status.this, bosspic.class));
			break;
		case R.id.bt_reportboss:
			startActivity(new Intent(Regnum_war_status.this, Report.class));
			break;
		case R.id.bt_seereportlog:
			startActivity(new Intent(Regnum_war_status.this, Reportlog.class));
			break;
		default:
			break;

		}

	}

	/**
	 * Converts the binder to the Imonservice proxy on connect and clears it on disconnect; every
	 * user of service tests it for null.
	 */
	class monserviceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder boundService) {

			// .Stub methode pour convertir un ibinder en un objet stub
			service = Imonservice.Stub.asInterface(boundService);

		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial loaded successfully.");
        // Shows the interstitial as soon as it finishes loading, and only if it reports ready.
        if (interstitial.isReady()) {
            interstitial.show();
        }
    }

    @Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		Log.d(TAG,"Interstitial failed to load with error: " + errorCode.toString());
    }

    @Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
    	Log.d(TAG, "Interstitial shown.");
    }

    @Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial dismissed.");
    }
	
}
