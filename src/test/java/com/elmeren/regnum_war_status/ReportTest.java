/*
 * Covers the boss report form and the report log. The report screen posts a chosen boss for the
 * server chosen on the main screen, and the log screen lists what the site stores for that server.
 * Posted reports land in host.web.reports, a list of string arrays that tests both read and seed.
 * Two tests switch the default time zone for local-time assertions, so @After restores it.
 */
package com.elmeren.regnum_war_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elmeren.regnum_war_status.Class.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reporting a boss death and reading the report log (J9 J10). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	AppStart host = new AppStart();
	TimeZone zone = TimeZone.getDefault();

	@After
	public void stop() {
		host.stop();
		TimeZone.setDefault(zone);
	}

	/** Opens the screen that the main screen's button starts. */
	<T extends android.app.Activity> T open(Regnum_war_status main, int button, Class<T> screen) {
		// The target screen is built from the recorded intent so that the extras the main screen
		// puts in it reach that screen.
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void reportPostsTheChosenBossForTheChosenServer() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", "Elmeren").commit();
		host.startService(new File("stubs/web/sample"));
		Regnum_war_status main = host.launch();
		// Index 2 is expected to be Valhalla; the short run lets the selection be handled before
		// the report screen opens.
		main.spinnerServer.setSelection(2);
		host.run(0.3);
		Report report = open(main, R.id.bt_reportboss, Report.class);
		assertEquals("User name reporting: Elmeren", text(report, R.id.user_report));
		assertEquals("Server where the boss is dead: Valhalla", text(report, R.id.server_report));
		// Only the shape of both times is checked, as their values depend on the clock.
		assertTrue(text(report, R.id.time_report).matches("Dead time local: [-\\d :]+\\nDead time gmt: [-\\d :]+"));
		// The OK button stays invisible until a boss is chosen.
		assertEquals(View.INVISIBLE, report.Ok_report.getVisibility());
		report.findViewById(R.id.Thorkul_radio).performClick();
		assertEquals(View.VISIBLE, report.Ok_report.getVisibility());
		report.Ok_report.performClick();
		assertEquals("posté", report.Ok_report.getText().toString());
		assertTrue(report.isFinishing());
		assertEquals(1, host.web.reports.size());
		String[] stored = host.web.reports.get(0);
		// Fields 1, 2 and 4 hold user, boss and server; the row seeded in the next test shows what
		// fields 0 and 3 carry.
		assertEquals("Elmeren Thorkul Valhalla", stored[1] + " " + stored[2] + " " + stored[4]);
	}

	@Test
	public void logListsTheReportPostedForItsServerInLocalTime() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		// Saved before the service starts: its timer thread reloads a preference file that is not
		// written yet (target SDK 10) and could drop this first commit, which the host shares.
		Prefs.setServeur(RuntimeEnvironment.getApplication(), "Haven");
		host.startService(new File("stubs/web/sample"));
		// Dated far outside the 7-day window the log title names, and the expected log text leaves
		// it out.
		host.web.reports.add(new String[] { "1", "Sylwen", "Vesper", "2020-01-01 10:00:00", "Haven" });
		Regnum_war_status main = host.launch();
		Report report = open(main, R.id.bt_reportboss, Report.class);
		report.findViewById(R.id.Evendim_radio).performClick();
		report.Ok_report.performClick();
		Reportlog log = open(main, R.id.bt_seereportlog, Reportlog.class);
		assertEquals("Report log from the last 7 days:", text(log, R.id.titre_report));
		// report.now is the kept dead time; formatted in the Paris default zone, it is the local
		// time the log must show.
		String local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(report.now);
		// No username is stored in this test, so the reporter is expected as unknow.
		assertEquals("Evendim was dead on " + local + ", reported by unknow \n", text(log, R.id.boss_tv));
		// Index 0 has no report in these rows, so the log must show No data found.
		main.spinnerServer.setSelection(0);
		host.run(0.3);
		assertEquals("No data found\n", text(open(main, R.id.bt_seereportlog, Reportlog.class), R.id.boss_tv));
	}

	@Test
	public void enGmtAddsTheZoneAndSummerOffsets() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		Reportlog log = new Reportlog();
		// Paris is 2 hours ahead in July and 1 hour in January, so 12:00 becomes 14:00 and 13:00.
		assertEquals("2026-07-01 14:00:00", log.En_GMT("2026-07-01 12:00:00"));
		assertEquals("2026-01-01 13:00:00", log.En_GMT("2026-01-01 12:00:00"));
	}

	@Test
	public void unreachableSiteShowsTheErrorAndNoData() throws Exception {
		host.startService(new File("stubs/web/sample"));
		Regnum_war_status main = host.launch();
		// The field is cleared so that @After does not stop the site again; posts and log reads
		// then fail to connect.
		host.web.stop();
		host.web = null;
		Report report = open(main, R.id.bt_reportboss, Report.class);
		report.findViewById(R.id.Evendim_radio).performClick();
		report.Ok_report.performClick();
		assertTrue(report.Ok_report.getText().toString().contains("Connect"));
		// A failed post leaves a connection message on the button instead of posté.
		assertFalse("a failed post keeps the screen open", report.isFinishing());
		assertEquals("No data found\n", text(open(main, R.id.bt_seereportlog, Reportlog.class), R.id.boss_tv));
	}
}
