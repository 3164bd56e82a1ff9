/*
 * Robolectric tests drive the app through broadcasts and configuration changes, then check the
 * saved layout in Settings.System under "hw.keyboard.state", notification 1, started services and
 * log output. Each step idles the main looper so receivers run before the assertions.
 */
package com.jalnetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HWKeyboardTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * The extra is keyed by the action string itself and is added only when value is non-null.
	 * Idling the main looper delivers the broadcast synchronously.
	 */
	private void send(String action, Boolean value) {
		Intent intent = new Intent(action);
		if (value != null) intent.putExtra(action, value);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The -1 default means no layout has been stored. flags must equal FLAG_ONGOING_EVENT exactly,
	 * so any other flag fails the check.
	 */
	private void assertLayout(int saved, int icon, String text) throws Exception {
		assertEquals(saved, Settings.System.getInt(app.getContentResolver(), "hw.keyboard.state", -1));
		Notification n = notifications.getNotification(1);
		assertEquals(icon, n.icon);
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
		assertTrue(shadowOf(n.contentIntent).isBroadcast());
	}

	@Test
	public void layoutSwitchSavesAndShowsLayout() throws Exception {
		// Each 160 ms sleep exceeds the 150 ms window from the next test, so the following send is
		// not ignored.
		Thread.sleep(160);
		send("hw.keyboard.state", true);
		assertLayout(1, R.drawable.ru_flag, "ru");
		Thread.sleep(160);
		// With no extra, the layout is saved as 0 and shown as en, like an explicit false.
		send("hw.keyboard.state", null);
		assertLayout(0, R.drawable.us_flag, "en");
	}

	@Test
	public void repeatWithin150msIsIgnored() throws Exception {
		send("hw.keyboard.state", false);
		Thread.sleep(160);
		send("hw.keyboard.state", true);
		// This send falls within 150 ms of the previous one and is dropped, so state 1 (ru)
		// remains.
		send("hw.keyboard.state", false);
		assertLayout(1, R.drawable.ru_flag, "ru");
	}

	@Test
	public void flipOpenShowsSavedLayoutOrEnAndClosedCancels() throws Exception {
		send("hw.keyboard.flip.state", true);
		// Opening the flip shows a layout without writing one, so the setting stays at -1.
		assertLayout(-1, R.drawable.us_flag, "en");
		Settings.System.putInt(app.getContentResolver(), "hw.keyboard.state", 1);
		send("hw.keyboard.flip.state", true);
		assertLayout(1, R.drawable.ru_flag, "ru");
		send("hw.keyboard.flip.state", false);
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootStartsDeclaredService() throws Exception {
		send("android.intent.action.BOOT_COMPLETED", null);
		Intent started = shadowOf(app).getNextStartedService();
		// The started component is resolved through the package manager, checking its declared
		// service name.
		assertEquals(HWKeyboardService.class.getName(), app.getPackageManager().getServiceInfo(started.getComponent(), 0).name);
	}

	@Test
	public void serviceLogsAndBroadcastsKeyboardFlip() throws Exception {
		HWKeyboardService service = Robolectric.buildService(HWKeyboardService.class).create().startCommand(0, 1).get();
		Configuration config = new Configuration();
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		service.onConfigurationChanged(config);
		// The configuration change leads to a flip broadcast, which only takes effect once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertLayout(-1, R.drawable.us_flag, "en");
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		service.onConfigurationChanged(config);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
		service.onDestroy();
		// The logs must appear in exactly this order.
		assertEquals("[Create, Start, Destroy]", ShadowLog.getLogsForTag("HWKeyboardService").stream().map(l -> l.msg).toList().toString());
	}
}
