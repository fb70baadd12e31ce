/*
 * Starts the MonsterStrike activity through Robolectric, with ShadowMonsterStrike recording its
 * native calls. The tests check what its static methods report about the device: token, network
 * type, root status, memory, screen flag, browser launch and key forwarding. start() is public and
 * static so the other test classes launch the game the same way. The last test checks several
 * small handlers from other packages directly, without using the activity.
 */
package jp.co.oblato.monsterstrikeTW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import jp.co.oblato.monsterstrike.MycardHandler;
import jp.co.oblato.monsterstrike.WechatHandler;
import jp.co.oblato.monsterstrike.contacts.ContactsDispatcher;
import jp.co.oblato.monsterstrike.contacts.ContactsHelper;
import jp.co.oblato.monsterstrike.googleplay.SafetyNetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class MonsterStrikeTest {

	@Before
	public void setUp() {
		ShadowMonsterStrike.calls.clear();
	}

	/**
	 * The launch intent carries no data.
	 */
	public static ActivityController<MonsterStrike> start() {
		return start(null);
	}

	/** Starts the game from its launcher, with link as the launch intent's data. */
	public static ActivityController<MonsterStrike> start(Uri link) {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so the activity is built as the system
		// would launch it; setData(null) leaves the intent without data.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link);
		// setup() runs create, start, postCreate, resume and visible, so the activity is resumed
		// when this returns.
		return Robolectric.buildActivity(MonsterStrike.class, launch).setup();
	}

	@Test
	public void startSetsTokenBillingLocationAndVersion() {
		// OpenUDID keeps the id in a static field that survives between tests, so it is cleared
		// before this start.
		ReflectionHelpers.setStaticField(OpenUDID.class, "udid", null);
		ActivityController<MonsterStrike> first = start();
		// The token is the first recorded call. The shadow writes "setDeviceToken " before the id,
		// so the expected prefix means the id itself begins with a colon.
		String token = ShadowMonsterStrike.calls.get(0);
		assertTrue(token, token.startsWith("setDeviceToken :"));
		// the placeholder MAC that every device reports is not the id
		assertFalse(token, token.contains("02:00:00:00:00:00"));
		assertTrue(InAppPurchase.isIabService());
		assertEquals("1.0", MonsterStrike.getAppVersionStr(0));
		// The first activity is destroyed before the second start, so only one instance is live.
		first.pause().stop().destroy();

		// a new start reads the stored id again
		ReflectionHelpers.setStaticField(OpenUDID.class, "udid", null);
		ShadowMonsterStrike.calls.clear();
		start();
		// Getting the same token on both starts shows the id survives between launches.
		assertEquals(token, ShadowMonsterStrike.calls.get(0));
	}

	@Test
	public void networkStatusByConnectionType() {
		start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row pairs a connection type with its expected status: Wi-Fi 1, mobile and
		// high-priority mobile 2, Ethernet 3.
		int[][] cases = {
			{ConnectivityManager.TYPE_WIFI, 1},
			{ConnectivityManager.TYPE_MOBILE, 2},
			{ConnectivityManager.TYPE_MOBILE_HIPRI, 2},
			{ConnectivityManager.TYPE_ETHERNET, 3},
		};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(c[1], MonsterStrike.getNetworkStatus());
		}
		// A Wi-Fi network that is not connected and no active network at all both give 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, MonsterStrike.getNetworkStatus());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, MonsterStrike.getNetworkStatus());
	}

	@Test
	public void deviceAnswers() {
		start();
		// Two calls give different values, and each has 36 characters, the length of a UUID's
		// standard text form.
		assertNotEquals(MonsterStrike.createUUID(), MonsterStrike.createUUID());
		assertEquals(36, MonsterStrike.createUUID().length());
		assertEquals(Build.MODEL, MonsterStrike.getModelName());
		// False under the SDK level this test runs with.
		assertFalse(MonsterStrike.isAndroid422());
		// this machine has far more than 512 MB
		assertFalse(MonsterStrike.isLowSpecMachines());
		assertTrue(MonsterStrike.getSystemMemoryLogUseSize() > 0);
	}

	@Test
	public void rootedWhenASuperuserAppIsInstalled() {
		start();
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		// Installing a package with this name makes getRootStatus answer true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(su);
		assertTrue(MonsterStrike.getRootStatus());
	}

	@Test
	public void keepScreenOnFollowsSleepTimer() {
		MonsterStrike activity = start().get();
		// false sets FLAG_KEEP_SCREEN_ON on the window and true clears it; the looper runs before
		// each check so the change has been applied.
		MonsterStrike.enableDeviceSleepTimer(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		MonsterStrike.enableDeviceSleepTimer(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void execWebBrowserOpensTheUrl() {
		MonsterStrike activity = start().get();
		MonsterStrike.execWebBrowser("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}

	@Test
	public void keysAndLowMemoryReachTheEngine() {
		MonsterStrike activity = start().get();
		ShadowMonsterStrike.calls.clear();
		// Back, pressed down, reaches the engine as action 0 and key code 4, the values of
		// ACTION_DOWN and KEYCODE_BACK; the low-memory warning is recorded after it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onLowMemory();
		assertEquals("[setDispatchKeyAction 0 4, onReceiveMemoryWarning]", ShadowMonsterStrike.calls.toString());
	}

	@Test
	public void smallHandlersAnswerAsWritten() {
		// These answers are fixed: request code -1, and each of the four chat-handler calls
		// reports false.
		assertEquals(-1, MycardHandler.getRequestCode());
		assertFalse(WechatHandler.isWXAppInstalled() || WechatHandler.login() || WechatHandler.registerApp() || WechatHandler.sendMessage());

		// After a start and a resume, the check reports status 2 and an empty token.
		SafetyNetManager.StartRecaptchaCheck();
		SafetyNetManager.onResume();
		assertEquals(2, SafetyNetManager.GetRecaptchaStatus());
		assertEquals("", SafetyNetManager.GetRecaptchaToken());

		// A new helper starts OFF; startChecking moves it to the state with value 0, and
		// setStateOn to value 1.
		ContactsHelper contacts = new ContactsHelper(RuntimeEnvironment.getApplication());
		assertEquals(ContactsDispatcher.CheckState.OFF, contacts.getState());
		contacts.startChecking();
		assertEquals(0, contacts.getState().getValue());
		contacts.setStateOn();
		assertEquals(1, contacts.getState().getValue());
	}
}
