/*
 * Tests the service's war alerts. One test uses a running service from AppStart; the rest use a
 * service built in @Before. There, each call to fortanalyse_service acts as one tick, so the
 * countdown rules can be counted exactly. capture hands chosen Ignis forts to Alsius and
 * ticksUntilDoorAlert counts ticks until the gate opens. Alerts are read back from Robolectric's
 * NotificationManager.
 */
package com.elmeren.regnum_war_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** War alerts posted by the service (J6) and the rules of its gate countdown. */
@RunWith(RobolectricTestRunner.class)
public class WarAlertTest {

	AppStart host = new AppStart();
	ServiceController<monservice> controller;
	monservice service;
	Realm ignis;

	@Before
	public void serviceWithoutTimer() {
		// Only onCreate runs; startCommand is never called, and server and notification choice are
		// set straight into the fields.
		controller = Robolectric.buildService(monservice.class).create();
		service = controller.get();
		service.serveur = "Ra";
		service.notifprefs = "All";
		service.initRealmArray();
		// realmArray is static, so each test rebuilds it and takes Ignis's realm afresh.
		ignis = monservice.realmArray.get(RegnumConstants.IGNIS);
	}

	@After
	public void stop() {
		// This service is separate from host's, which only some tests start; both are stopped.
		controller.destroy();
		host.stop();
	}

	static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Alsius takes Ignis's castle and the forts given. */
	void capture(int... forts) {
		for (int fort : forts) {
			ignis.fortArray.get(fort).realmOwner = RegnumConstants.ALSIUS;
		}
	}

	int ticksUntilDoorAlert() {
		int ticks = 0;
		// Has no upper bound and ends only when the service sets isGateVulnerable.
		while (!ignis.isGateVulnerable) {
			service.fortanalyse_service();
			ticks++;
		}
		return ticks;
	}

	@Test
	public void runningServiceAlertsWhenAnEnemyHoldsACastleAndAFort() throws Exception {
		host.startService(new File("stubs/web/sample"));
		host.run(0.5);
		List<Notification> alerts = AppStart.notifications();
		assertEquals(1, alerts.size());
		// Castle plus one fort held by Alsius gives one alert with the countdown at its 30-minute
		// start.
		assertEquals("Ignis(Ra) 30m00s", title(alerts.get(0)));
		assertEquals("Castle and one fort captured by Alsius", text(alerts.get(0)));
		assertEquals(R.drawable.shield_ignis, alerts.get(0).icon);
		assertEquals(Regnum_war_status.class.getName(), shadowOf(alerts.get(0).contentIntent).getSavedIntent()
				.getComponent().getClassName());
	}

	@Test
	public void fullCaptureReachesTheDoorAlertInHalfTheTicks() {
		capture(0, 1);
		int partial = ticksUntilDoorAlert();
		// initRealmArray replaces the realm objects, so ignis must be fetched again; the old
		// reference is no longer analysed.
		service.initRealmArray();
		ignis = monservice.realmArray.get(RegnumConstants.IGNIS);
		capture(0, 1, 2);
		// 1800 ticks with two forts taken and 900 with all three: the countdown runs twice as fast
		// on full capture. At 1000 ms per tick, 1800 ticks use up the 1800000 ms start.
		assertEquals(1800, partial);
		assertEquals(900, ticksUntilDoorAlert());
	}

	@Test
	public void doorAlertOpensATwoHourWindowThatThenEnds() {
		capture(0, 1, 2);
		ticksUntilDoorAlert();
		Notification alert = AppStart.notifications().get(0);
		assertEquals("Ignis(Ra) Door alert", title(alert));
		// The door alert sets a 7200000 ms window. At 1000 ms per tick, 7199 ticks leave it open
		// and the 7200th closes it.
		assertEquals(7200000L, ignis.realmTimer);
		for (int i = 0; i < 7199; i++) {
			service.fortanalyse_service();
		}
		assertTrue(ignis.isGateVulnerable);
		service.fortanalyse_service();
		assertFalse(ignis.isGateVulnerable);
	}

	@Test
	public void recoveredRealmReturnsToOk() {
		capture(0, 2);
		// Castle and fort 2 taken make the state bad; returning fort 0 clears it, resets
		// dangerFactor to 0 and the timer to its 1800000 ms start.
		service.fortanalyse_service();
		assertTrue(ignis.isFortsStateBad);
		ignis.fortArray.get(0).realmOwner = RegnumConstants.IGNIS;
		service.fortanalyse_service();
		assertFalse(ignis.isFortsStateBad);
		assertEquals(0, ignis.dangerFactor);
		assertEquals(1800000L, ignis.realmTimer);
	}

	@Test
	public void notifprefsKeepsOnlyTheChosenRealmsAlerts() {
		service.notifprefs = "Syrtis";
		capture(0, 1);
		// With Syrtis chosen, the Ignis alert is not posted. After the switch, capturing one more
		// fort changes the state again, so a new alert is due.
		service.fortanalyse_service();
		assertEquals(0, AppStart.notifications().size());
		service.notifprefs = "Ignis";
		capture(2);
		service.fortanalyse_service();
		assertEquals(1, AppStart.notifications().size());
	}

	@Test
	public void soundFollowsNotifsoundprefs() {
		capture(0, 1);
		service.fortanalyse_service();
		// Each realm keeps a single alert, so get(0) is always the latest one.
		Notification elmeren = AppStart.notifications().get(0);
		// The default sound is the app's raw resource s1, addressed by package and resource id.
		assertEquals("android.resource://com.elmeren.regnum_war_status/" + R.raw.s1, elmeren.sound.toString());
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("notifsoundprefs", "Original sound")
				.commit();
		capture(2);
		service.fortanalyse_service();
		Notification original = AppStart.notifications().get(0);
		assertNull(original.sound);
		// Original sound leaves sound null and sets the DEFAULT_SOUND bit; No sound below clears
		// both.
		assertEquals(Notification.DEFAULT_SOUND, original.defaults & Notification.DEFAULT_SOUND);
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("notifsoundprefs", "No sound")
				.commit();
		// No fort is left to capture, so reaching the door alert is how a new alert is posted
		// under No sound.
		ticksUntilDoorAlert();
		Notification none = AppStart.notifications().get(0);
		assertNull(none.sound);
		assertEquals(0, none.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void newAlertCancelsTheRealmsEarlierOne() {
		capture(0, 1);
		service.fortanalyse_service();
		capture(2);
		service.fortanalyse_service();
		List<Notification> alerts = AppStart.notifications();
		// The second alert replaces the first for the same realm, leaving only the full-capture
		// text.
		assertEquals(1, alerts.size());
		assertEquals("Ignis is full captured by Alsius", text(alerts.get(0)));
	}
}
