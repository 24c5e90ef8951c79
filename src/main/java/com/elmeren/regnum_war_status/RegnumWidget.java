/*
 * App widget provider that adds nothing to the framework's default behaviour.
 */
package com.elmeren.regnum_war_status;

import android.appwidget.AppWidgetProvider;

public class RegnumWidget extends AppWidgetProvider
{
}
