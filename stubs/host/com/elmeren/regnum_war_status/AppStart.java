// Stand-in for the Android system that runs the app, played on Robolectric: it does the host's
// part (the launcher, the service started and bound across processes, the home screen's widget)
// and no more. Its test start() is the README's start command; the tests share its host part.
package com.elmeren.regnum_war_status;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public WebStandIn web;
	public ServiceController<monservice> service;
	public ActivityController<Regnum_war_status> activity;
	public int widget;

	public static final int[] FORTS = { R.id.alsius1, R.id.alsius2, R.id.alsius3, R.id.ignis1, R.id.ignis2,
			R.id.ignis3, R.id.syrtis1, R.id.syrtis2, R.id.syrtis3 };
	public static final int[] WIDGET = { R.id.wrefresh, R.id.walsius1, R.id.walsius2, R.id.walsius3, R.id.wignis1,
			R.id.wignis2, R.id.wignis3, R.id.wsyrtis1, R.id.wsyrtis2, R.id.wsyrtis3 };

	/**
	 * Serves folder, places the widget on the home screen, starts monservice and binds it through
	 * a forwarding binder, so that its data travels through Parcels as across processes.
	 */
	public void startService(File folder) throws Exception {
		web = WebStandIn.start(folder);
		Application app = RuntimeEnvironment.getApplication();
		final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		widget = shadowOf(widgets).createWidget(RegnumWidget.class, R.layout.widgetlayout);
		// The home screen's widget service: a provider's update reaches its widgets.
		Field field = AppWidgetManager.class.getDeclaredField("mService");
		field.setAccessible(true);
		field.set(widgets, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
					// Only updateAppWidgetProvider has an effect here, copying the views to every
					// widget of that provider; every other call into the widget service does
					// nothing and returns null, whereas the system's widget service carries each
					// one out.
					if (method.getName().equals("updateAppWidgetProvider")) {
						widgets.updateAppWidget(widgets.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
					}
					return null;
				}));
		service = Robolectric.buildService(monservice.class, new Intent(app, monservice.class)).create()
				.startCommand(0, 1);
		final IBinder binder = service.get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, monservice.class),
				new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
							throws RemoteException {
						return binder.transact(code, data, reply, flags);
					}
				});
	}

	/** Launches the main screen as the launcher does. */
	public Regnum_war_status launch() {
		activity = Robolectric.buildActivity(Regnum_war_status.class).setup();
		return activity.get();
	}

	/** Lets the app's timers run, idling the main looper. */
	public void run(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
	}

	public void stop() {
		if (activity != null) {
			activity.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		if (web != null) {
			web.stop();
		}
	}

	public View widgetView() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
	}

	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String shown(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view.getText() + " (#" + Integer.toHexString(view.getCurrentTextColor()) + ")";
	}

	@Test
	public void start() throws Exception {
		startService(new File(System.getProperty("standin.folder", "stubs/web/sample")));
		Regnum_war_status main = launch();
		run(Double.parseDouble(System.getProperty("standin.seconds", "3")));
		View screen = main.getWindow().getDecorView();
		System.out.println("Title: " + main.textTitre.getText());
		for (int id : FORTS) {
			System.out.println("Fort: " + shown(screen, id));
		}
		System.out.println("Gates: Alsius " + main.textAlsius_temp.getText() + ", Ignis "
				+ main.textIgnis_temp.getText() + ", Syrtis " + main.textSyrtis_temp.getText());
		System.out.println("Refresh in: " + main.textRefresh_Tv.getText());
		for (int id : WIDGET) {
			System.out.println("Widget: " + shown(widgetView(), id));
		}
		for (Notification n : notifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/main.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		stop();
	}
}
