/*
 * Drives the main screen, the widget and the service's page parsing through AppStart, which serves
 * a folder as the web site, starts the service and launches the activity. Each test lets the
 * timers run with host.run, then reads back colours, texts and drawables. The @After hook stops
 * activity, service and site so the next test starts afresh. The last tests call Tool, Realm and
 * monservice methods directly, with no timer wait.
 */
package com.elmeren.regnum_war_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmeren.regnum_war_status.Class.Prefs;
import com.elmeren.regnum_war_status.Class.Tool;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live war status, server choice, map picture, ranking welcome and widget (J1 J2 J3 J4 J7). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Path relative to the directory the tests run from.
	 */
	static final File SAMPLE = new File("stubs/web/sample");
	/**
	 * A new host for each test, since JUnit makes a new instance of the class for every test
	 * method.
	 */
	AppStart host = new AppStart();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * root is either the main screen's text panel or the widget's view; the fort label ids differ
	 * between the two.
	 */
	static int colour(View root, int id) {
		return ((TextView) root.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * The resource id that Robolectric records as the source of the shield's background, which
	 * tells which gate drawable is shown.
	 */
	static int gate(Regnum_war_status main, int shield) {
		return shadowOf(((ImageView) main.findViewById(shield)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void liveStatusColoursFortsAndCountsDownTheThreatenedGate() throws Exception {
		// Sample Ra: Alsius holds Ignis's castle Shana and Menirah.
		host.startService(SAMPLE);
		Regnum_war_status main = host.launch();
		// Real time passes while the main looper is idled in 50 ms steps, letting the service's
		// first refresh reach the screen.
		host.run(1.5);
		assertEquals(Color.BLUE, colour(main.linear_text, R.id.ignis1));
		assertEquals(Color.BLUE, colour(main.linear_text, R.id.ignis2));
		assertEquals(Color.RED, colour(main.linear_text, R.id.ignis3));
		assertEquals(Color.GREEN, colour(main.linear_text, R.id.syrtis3));
		assertEquals("OK", main.textAlsius_temp.getText().toString());
		assertEquals(R.drawable.rondvert, gate(main, R.id.alsius_shield));
		// Ignis's gate countdown has started from 30 minutes and ticked a little; only the
		// seconds' shape is checked, as the exact value depends on timing.
		assertTrue(main.textIgnis_temp.getText().toString().matches("29m\\d\\ds"));
		assertEquals(R.drawable.rondorange, gate(main, R.id.ignis_shield));
		// The refresh countdown read as a number must drop after two more seconds of running.
		long first = Long.parseLong(main.textRefresh_Tv.getText().toString());
		host.run(2);
		assertTrue(Long.parseLong(main.textRefresh_Tv.getText().toString()) < first);
	}

	@Test
	public void chosenServerIsLoadedAndKeptAcrossRestarts() throws Exception {
		host.startService(SAMPLE);
		Regnum_war_status main = host.launch();
		host.run(0.5);
		// Index 1 in the server list, which the test expects to be Haven.
		main.spinnerServer.setSelection(1);
		host.run(1.5);
		assertEquals("Haven", Prefs.getServeur(main));
		assertEquals(Color.RED, colour(main.linear_text, R.id.ignis1));
		assertEquals("OK", main.textIgnis_temp.getText().toString());
		// The activity is fully destroyed before a new launch, so the Haven selection can only
		// come back from the stored preference.
		host.activity.pause().stop().destroy();
		main = host.launch();
		assertEquals("Haven", ((Spinner) main.findViewById(R.id.spinnerServer)).getSelectedItem());
	}

	@Test
	public void graphicFormatShowsTheWorldMap() throws Exception {
		// commit writes synchronously, so the format is in place before the service and the
		// activity read it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mapformat", "Graphic").commit();
		host.startService(SAMPLE);
		Regnum_war_status main = host.launch();
		host.run(1.5);
		assertEquals(View.VISIBLE, main.imView.getVisibility());
		assertEquals(View.GONE, main.linear_text.getVisibility());
		Bitmap map = ((BitmapDrawable) main.imView.getDrawable()).getBitmap();
		// Width of the sample map picture served from the sample folder.
		assertEquals(120, map.getWidth());
	}

	@Test
	public void rankingWelcomesARankedUserAndTellsAnOtherHeIsNotRanked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("checkrp", true).putString("username", "tordak").commit();
		host.startService(SAMPLE);
		Regnum_war_status main = host.launch();
		// With no realm or job stored, the expected rank is 4. After realm and job are set, only
		// the rank changes, to 1.
		assertEquals("Welcome tordak, you are number 4 from all  Dwarf of Alsius with 21000 rp !",
				main.textTitre.getText().toString());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("realm", "Alsius")
				.putString("job", "Warrior").commit();
		// Pausing and resuming is what makes the screen read the changed preferences again.
		host.activity.pause().resume();
		assertEquals("Welcome tordak, you are number 1 from all  Dwarf of Alsius with 21000 rp !",
				main.textTitre.getText().toString());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("username", "Nobody").commit();
		host.activity.pause().resume();
		assertEquals("Welcome Nobody, you are not in the ranking !", main.textTitre.getText().toString());
	}

	@Test
	public void widgetShowsFortsThenTheServiceStop() throws Exception {
		host.startService(SAMPLE);
		// No activity is launched here, so the widget's content comes from the service alone.
		View widget = host.widgetView();
		assertEquals(Color.BLUE, colour(widget, R.id.wignis1));
		assertEquals(Color.RED, colour(widget, R.id.wignis3));
		assertEquals("Meni", ((TextView) widget.findViewById(R.id.wignis2)).getText().toString());
		assertTrue(((TextView) widget.findViewById(R.id.wrefresh)).getText().toString()
				.matches("Last Ra refresh \\d+h\\d+m\\d+"));
		// The field is cleared after destroying the service, so the @After stop does not destroy
		// it a second time.
		host.service.destroy();
		host.service = null;
		assertEquals("Service stopped !",
				((TextView) host.widgetView().findViewById(R.id.wrefresh)).getText().toString());
	}

	@Test
	public void fortPageIsReadInPageOrderAndAnUnknownOwnerHasNoColour() throws Exception {
		// Nine owner words for a world named nemon; the download below names the same world in its
		// query.
		File world = folder.newFolder("nemon");
		Files.writeString(new File(world, "forts.txt").toPath(),
				"syrtis ignis alsius neutral alsius syrtis ignis alsius syrtis");
		host.startService(folder.getRoot());
		// get() gives the running service, whose methods are called directly here with no timer
		// wait.
		monservice service = host.service.get();
		// realmArray is static and outlives a single service, so it is rebuilt before the download
		// fills it.
		service.initRealmArray();
		service.downloadMapText_service("http://www.regnumonline.com.ar/ranking/index.php?world=nemon");
		// Expected owner codes per realm row and fort, in page order. The neutral word, fourth on
		// the page, is expected as code 4, and the last assertion shows that testcouleur gives 0
		// for it.
		int[][] owners = { { 2, 1, 0 }, { 4, 2, 0 }, { 1, 2, 0 } };
		for (int r = 0; r < 3; r++) {
			for (int f = 0; f < 3; f++) {
				assertEquals(owners[r][f], monservice.realmArray.get(r).fortArray.get(f).realmOwner);
			}
		}
		assertEquals(0, Tool.testcouleur(4));
	}

	@Test
	public void toolFormatsTimesAndFindsServers() {
		// 3725000 ms is 1 h 2 min 5 s. Units left of the first non-zero one are dropped: 65000 ms
		// gives 01m05s, and 5000 ms gives 05s.
		assertEquals("01h02m05s", Tool.formatTime(3725000));
		assertEquals("01h00m00s", Tool.formatTime(3600000));
		assertEquals("01m05s", Tool.formatTime(65000));
		assertEquals("05s", Tool.formatTime(5000));
		assertEquals(0, Tool.getServerIndexFromString("Ra"));
		assertEquals(4, Tool.getServerIndexFromString("Piranha"));
		// An unknown server name falls back to index 0, the same as Ra.
		assertEquals(0, Tool.getServerIndexFromString("Unknown"));
	}

	@Test
	public void realmAndItsFortsSurviveAParcel() {
		Realm realm = new Realm(RegnumConstants.IGNIS);
		realm.fortArray.get(2).realmOwner = RegnumConstants.SYRTIS;
		realm.isGateVulnerable = true;
		realm.dangerFactor = 2;
		realm.realmTimer = 1234L;
		Parcel parcel = Parcel.obtain();
		realm.writeToParcel(parcel, 0);
		// Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote; without
		// it reading would begin at the end.
		parcel.setDataPosition(0);
		Realm back = Realm.CREATOR.createFromParcel(parcel);
		// realmName was never set above; it comes from the realm code given to the constructor.
		assertEquals("Ignis", back.realmName);
		assertEquals(RegnumConstants.IGNIS, back.realm);
		assertEquals(2, back.dangerFactor);
		assertTrue(back.isGateVulnerable);
		assertEquals(1234L, back.realmTimer);
		assertEquals("Menirah", back.fortArray.get(2).fortName);
		assertEquals(RegnumConstants.SYRTIS, back.fortArray.get(2).realmOwner);
		// Fort 1 keeps its constructed owner, so untouched owners also survive the round trip.
		assertEquals(RegnumConstants.IGNIS, back.fortArray.get(1).realmOwner);
	}
}
