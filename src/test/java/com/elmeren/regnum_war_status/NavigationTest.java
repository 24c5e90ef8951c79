/*
 * Follows user paths from the main screen: the options menu into settings, the dragon image into
 * the boss pictures, and the back key into a quit dialog. Robolectric only records an activity
 * start. Each test therefore takes the recorded intent and builds the target screen from it.
 */
package com.elmeren.regnum_war_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, boss respawn pictures and leaving the app, as a user reaches them (J5 J8 J11). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	AppStart host = new AppStart();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void settingsHoldEveryPreferenceAndAChoiceIsUsedOnResume() throws Exception {
		host.startService(new File("stubs/web/sample"));
		Regnum_war_status main = host.launch();
		// Goes through the activity's options-menu handling with the preferences item id.
		shadowOf(main).clickMenuItem(R.id.preferences);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
		Preference settings = Robolectric.buildActivity(Preference.class, intent).setup().get();
		// findPreference gives null for a key absent from the preference XML; the key doubles as
		// the assertion message.
		for (String key : new String[] { "username", "job", "realm", "checkrp", "mapformat", "refreshprefs",
				"notifprefs", "notifsoundprefs", "logday_pref" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals("[Text, Graphic]",
				Arrays.toString(((ListPreference) settings.findPreference("mapformat")).getEntryValues()));
		((ListPreference) settings.findPreference("refreshprefs")).setValue("600000");
		host.activity.pause().resume();
		host.run(1.5);
		assertTrue(Long.parseLong(main.textRefresh_Tv.getText().toString()) > 590);
	}

	@Test
	public void dragonOpensTheSixRespawnPictures() throws Exception {
		host.startService(new File("stubs/web/sample"));
		Regnum_war_status main = host.launch();
		main.findViewById(R.id.imageBosspics).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		bosspic pictures = Robolectric.buildActivity(bosspic.class, intent).setup().get();
		int[] views = { R.id.bossview1, R.id.bossview2, R.id.bossview3, R.id.bossview4, R.id.bossview5,
				R.id.bossview6 };
		for (int id : views) {
			assertNotNull(((ImageView) pictures.findViewById(id)).getDrawable());
		}
		// The seventh view exists in the layout but is expected to stay without a picture.
		assertNull(((ImageView) pictures.findViewById(R.id.bossview7)).getDrawable());
	}

	/**
	 * Sends a full key press, down then up, then checks the quit dialog's title before returning
	 * it.
	 */
	AlertDialog pressBack(Regnum_war_status main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to quit ?", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		// No service is started, as the back key only needs the activity.
		Regnum_war_status main = host.launch();
		pressBack(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// run(0) still goes through its loop once, sleeping and idling the main looper for a
		// single 50 ms step, so the click's posted work runs.
		host.run(0);
		assertFalse(main.isFinishing());
		// Neutral moves the task to the back without finishing; only positive finishes the
		// activity.
		pressBack(main).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.run(0);
		assertFalse(main.isFinishing());
		assertTrue(shadowOf(main).isTaskMovedToBack());
		pressBack(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(0);
		assertTrue(main.isFinishing());
	}
}
