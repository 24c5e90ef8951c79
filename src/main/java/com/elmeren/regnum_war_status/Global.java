/*
 * Application subclass that runs the framework onCreate and ignores any IllegalArgumentException
 * it throws.
 */
package com.elmeren.regnum_war_status;

import android.app.Application;

public class Global extends Application implements RegnumConstants
{
	private static String TAG = "Global";

	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
		}
		catch (java.lang.IllegalArgumentException e)
		{
		}
	}
}
