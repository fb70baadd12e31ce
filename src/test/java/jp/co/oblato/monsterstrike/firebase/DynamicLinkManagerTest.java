/*
 * Tests that invite dynamic links reach the game activity as calls recorded by
 * ShadowMonsterStrike, both when the game starts with a link and when a running game receives one,
 * and that DynamicLinkManager builds and shares invite links. Each test starts the activity in
 * setUp and clears the shared call list. After delivering a link, each test idles the main looper
 * so that queued work runs, then compares the recorded calls as a string.
 */
package jp.co.oblato.monsterstrike.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class DynamicLinkManagerTest {
	/**
	 * The inner link is percent-encoded with Uri.encode, so its own query (s and iid) survives as
	 * the value of the outer URL's single link parameter.
	 */
	private static final String INVITE_LINK = "https://invite-link.example/?link=" + Uri.encode("https://invite-link.example/invite?s=KID4711&iid=INV0815");
	/**
	 * This is the expected toString of the call list: setDynamicLinkInvite gets the s and iid
	 * values from INVITE_LINK, then setDeepLinkParams gets the same type and 2.
	 */
	private static final String INVITE_REACHED = "[setDynamicLinkInvite KID4711 INV0815 dynamic_link_invite, setDeepLinkParams dynamic_link_invite 2]";

	private ActivityController<MonsterStrike> controller;
	private MonsterStrike activity;

	@Before
	public void setUp() {
		controller = MonsterStrikeTest.start();
		activity = controller.get();
		// The call list is static and shared across tests. Clearing it after start drops calls
		// made during launch, so each test sees only the calls its own links cause.
		ShadowMonsterStrike.calls.clear();
	}

	/** The link is handed to the running game. */
	private void open(String link) {
		// newIntent hands the link to the activity already running instead of starting another
		// one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameStartedWithAnInviteLink() {
		// A fresh start also records launch calls, so only the last two entries of the list are
		// compared.
		MonsterStrikeTest.start(Uri.parse(INVITE_LINK));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = ShadowMonsterStrike.calls;
		assertEquals(INVITE_REACHED, calls.subList(calls.size() - 2, calls.size()).toString());
	}

	@Test
	public void inviteLinkHandedToTheRunningGame() {
		open(INVITE_LINK);
		assertEquals(INVITE_REACHED, ShadowMonsterStrike.calls.toString());

		ShadowMonsterStrike.calls.clear();
		// A link with s but no iid, a URL without a link parameter, and an opaque custom-scheme
		// URI must each record nothing.
		open("https://invite-link.example/?link=" + Uri.encode("https://invite-link.example/invite?s=K1"));
		open("https://invite-link.example/other");
		open("monsterstrike-tw-app:opaque");
		assertTrue(ShadowMonsterStrike.calls.isEmpty());
	}

	@Test
	public void inviteLinkCreation() {
		// Both calls return an empty string until the main looper runs; the short link is readable
		// from getInvitationUrl only after the idle.
		assertEquals("", DynamicLinkManager.getInviteDynamicLink("K2", "I3", "jp.co.oblato.monsterstrikeTW", "jp.co.oblato.ios"));
		assertEquals("", DynamicLinkManager.getInvitationUrl());
		shadowOf(Looper.getMainLooper()).idle();
		String shortLink = DynamicLinkManager.getInvitationUrl();
		assertTrue(shortLink, shortLink.startsWith("https://invite-link.example/"));

		// Expanding the short link recovers the long link: apn carries the package argument, and
		// both ibi and ipbi carry the iOS bundle argument.
		Uri expanded = FirebaseDynamicLinks.getInstance().expand(Uri.parse(shortLink));
		assertEquals("jp.co.oblato.monsterstrikeTW", expanded.getQueryParameter("apn"));
		assertEquals("jp.co.oblato.ios", expanded.getQueryParameter("ibi"));
		assertEquals("jp.co.oblato.ios", expanded.getQueryParameter("ipbi"));

		// the short link opens the game with the invite
		open(shortLink);
		assertEquals("[setDynamicLinkInvite K2 I3 dynamic_link_invite, setDeepLinkParams dynamic_link_invite 2]", ShadowMonsterStrike.calls.toString());
	}

	@Test
	public void shareLinkSendsTheText() {
		DynamicLinkManager.shareLink(Uri.parse("https://invite-link.example/abc"), activity);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://invite-link.example/abc"));
	}
}
