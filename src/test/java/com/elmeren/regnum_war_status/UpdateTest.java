/*
 * Exercises Update.startCheck as the main screen triggers it. The site is a temporary folder
 * offering version 11 under jdownloads/Applications. acceptOffer waits for the offer dialog and
 * presses Yes. The tests then check the installer intent or the error toast, or that no dialog
 * appears when the site's version is not newer.
 */
package com.elmeren.regnum_war_status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check that the main screen starts (J12). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	AppStart host = new AppStart();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stop() {
		host.stop();
	}

	/** A site offering version 11 of the app, with the package when given. */
	File site(byte[] apk) throws Exception {
		File applications = folder.newFolder("jdownloads", "Applications");
		// readLine drops the newline; the test expects 11 to exceed the installed version code.
		Files.writeString(new File(applications, "regnum_war_status.txt").toPath(), "11\n");
		if (apk != null) {
			Files.write(new File(applications, "regnum_war_status.apk").toPath(), apk);
		}
		return folder.getRoot();
	}

	/** Starts the app and waits for the update offer, answered Yes. */
	Regnum_war_status acceptOffer(File site) throws Exception {
		host.startService(site);
		Regnum_war_status main = host.launch();
		// Polls at most 50 times, 0.1 s each, about 5 s in all, because the dialog only appears
		// after the version read.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			host.run(0.1);
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.update_title), shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(1);
		return main;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Arbitrary content; only a byte-for-byte match with the downloaded file is checked.
		byte[] apk = { 'P', 'K', 3, 4, 42 };
		Regnum_war_status main = acceptOffer(site(apk));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent's file URI points at the downloaded copy, so reading it back proves
		// that download wrote the whole package.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void currentVersionOffersNothing() throws Exception {
		// The sample site's version is expected not to exceed the installed one, so no dialog may
		// appear.
		host.startService(new File("stubs/web/sample"));
		host.launch();
		host.run(1.5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadShowsTheError() throws Exception {
		// With no package on the site, download returns false and the toast carries the update
		// error.
		Regnum_war_status main = acceptOffer(site(null));
		assertEquals(main.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
	}
}
