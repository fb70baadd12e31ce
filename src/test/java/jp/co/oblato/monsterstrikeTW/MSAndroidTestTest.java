/*
 * Drives the invitation screen, MSAndroidTest, on top of a started MonsterStrike activity under
 * Robolectric. ShadowMonsterStrike and ShadowMSAndroidTest record the native calls as text. Before
 * each test, setUp empties the shared call list, registers a two-row contacts provider under the
 * contacts authority, and only then starts the activity. Tests run the main looper with idle()
 * before checking anything that follows a click, dismissal or result. They compare the recorded
 * calls as one string, in call order.
 */
package jp.co.oblato.monsterstrikeTW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, ShadowMSAndroidTest.class})
public class MSAndroidTestTest {

	/** The device's contacts: two entries. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its columns, so each row's four values
			// fill the four requested columns in order; a projection of another width makes
			// MatrixCursor's addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Rows come back in this order, Ann then Bob, and both the contacts text and the list
			// tests depend on that order.
			cursor.addRow(new Object[] {1, "key-ann", 1, "Ann"});
			cursor.addRow(new Object[] {2, "key-bob", 0, "Bob"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ActivityController<MonsterStrike> controller;
	private MonsterStrike activity;

	@Before
	public void setUp() {
		// The list is static and outlives each test, so it is emptied before the activity starts
		// and records its first calls.
		ShadowMSAndroidTest.calls.clear();
		// Registered before the activity starts, so any contacts query the screen makes is
		// answered by Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		controller = MonsterStrikeTest.start();
		activity = controller.get();
	}

	/** One screen per process: close this test's before the next activity starts. */
	@After
	public void tearDown() {
		// getInstance is null once the screen has closed itself, as it is after the SMS result in
		// mailAndSms.
		if (MSAndroidTest.getInstance() != null) {
			MSAndroidTest.getInstance().dismiss();
			idle();
		}
	}

	// Each test calls this after an action whose effect it checks, so the tasks queued on the main
	// looper have run first.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openAndClose() {
		// Building the screen puts its views into the activity; setTitle is static and writes into
		// the screen's textView1.
		new MSAndroidTest();
		MSAndroidTest.setTitle("Invite a friend");
		assertEquals("Invite a friend", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		// The overlay stays hidden until a web view is shown, as showWebViewLoadsTheUrl checks.
		assertEquals(View.GONE, MSAndroidTest.overlayView.getVisibility());

		// Pressing OK removes the screen's views, leaving webView null and ok_btn gone from the
		// activity. getInstance still returns the screen, so it is dismissed here by hand.
		activity.findViewById(R.id.ok_btn).performClick();
		idle();
		assertNull(MSAndroidTest.webView);
		assertNull(activity.findViewById(R.id.ok_btn));
		MSAndroidTest.getInstance().dismiss();
		idle();
	}

	@Test
	public void showWebViewLoadsTheUrl() {
		MSAndroidTest screen = new MSAndroidTest();
		// setWindowSize fills layoutParams, which showWebView then hands to the web view, so it
		// must run first.
		MSAndroidTest.setWindowSize();
		screen.showWebView("https://example.com/invite");
		assertEquals("https://example.com/invite", shadowOf(MSAndroidTest.webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, MSAndroidTest.webView.getVisibility());
		assertEquals(View.VISIBLE, MSAndroidTest.overlayView.getVisibility());
		assertEquals(MSAndroidTest.layoutParams, MSAndroidTest.webView.getLayoutParams());
		// half the display's width by half its height
		Display display = activity.getWindowManager().getDefaultDisplay();
		// On a 480 by 800 display, for example, the web view would be 240 by 400.
		assertEquals(display.getWidth() / 2, MSAndroidTest.layoutParams.width);
		assertEquals(display.getHeight() / 2, MSAndroidTest.layoutParams.height);
	}

	@Test
	public void contactsTextListsTheContacts() throws Exception {
		// a device answers the query only to an app that declares the permission
		String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(requested).contains(Manifest.permission.READ_CONTACTS));
		// showContacts joins each row's first, second and fourth values with no separator, one row
		// per line, and ends with " addText"; the third column does not appear.
		new MSAndroidTest().showContacts();
		assertEquals("1key-annAnn\n2key-bobBob\n addText", MSAndroidTest.contactsView.getText().toString());
	}

	@Test
	public void pickAFriendReportsTheNameAndData() {
		MSAndroidTest screen = new MSAndroidTest();
		// createContactList must run before showContactList, which shows the list filled from the
		// provider's two rows.
		screen.createContactList();
		screen.showContactList();
		assertEquals(View.VISIBLE, MSAndroidTest.listView.getVisibility());
		assertEquals(2, MSAndroidTest.listView.getAdapter().getCount());

		// Clicking position 1 picks Bob. The engine gets phase 1 first, then Bob's name and key,
		// and the screen's content layout is cleared.
		MSAndroidTest.listView.performItemClick(null, 1, 1);
		idle();
		assertEquals("[setJavaPhase 1, setInvitateSelectedUserData Bob key-bob]", ShadowMSAndroidTest.calls.toString());
		assertNull(MSAndroidTest.contentLayout);
	}

	@Test
	public void mailAndSms() {
		MSAndroidTest screen = new MSAndroidTest();
		screen.sendMail();
		// The mail intent starts for result with request code 0, to the fixed address the screen
		// builds in.
		ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
		assertEquals("mailto:xxx@example.com", mail.intent.getDataString());
		assertEquals(0, mail.requestCode);

		screen.sendSMS();
		// sendSMS first asks in an alert dialog; only pressing its positive button starts the SMS
		// intent, with request code 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("vnd.android-dir/mms-sms", sms.intent.getType());
		assertEquals("090xxxxxxxx", sms.intent.getStringExtra("address"));
		assertEquals(1, sms.requestCode);

		// the SMS app returns
		shadowOf(activity).receiveResult(sms.intent, 0, null);
		idle();
		// A result code of 0 reaches the engine as false, and the screen then closes itself.
		assertEquals("[sendSMSResult false]", ShadowMSAndroidTest.calls.toString());
		assertNull(MSAndroidTest.getInstance());

		// A screen still open when the activity is destroyed reports cancelInvitateSelected after
		// the earlier entries.
		new MSAndroidTest();
		controller.pause().stop().destroy();
		assertTrue(ShadowMSAndroidTest.calls.toString().endsWith("sendSMSResult false, cancelInvitateSelected]"));
	}

	@Test
	public void lineMessage() {
		// The message is percent-encoded into the URL path, so its space becomes %20.
		MonsterStrike.requestLINE_Message("join me");
		assertEquals("line://msg/text/join%20me", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void campaignLinkHandsOnCampaignAndCode() {
		// Only the first link has the app's scheme, the invitate_campaign host and an
		// invitate_code. The others lack the code, use another host or have no scheme, and each
		// produces no call.
		String[] links = {
			"monsterstrike-tw-app://invitate_campaign/spring?invitate_code=AB12",
			"monsterstrike-tw-app://invitate_campaign/spring",
			"monsterstrike-tw-app://other/spring?invitate_code=AB12",
			"invitate_campaign/spring?invitate_code=AB12",
		};
		for (String link : links) {
			// Each link reaches the already running activity as a new intent.
			controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			idle();
		}
		// The campaign is the link's path segment and the code is its query value.
		assertEquals("[setInvitateCampagin spring AB12]", ShadowMSAndroidTest.calls.toString());
	}
}
