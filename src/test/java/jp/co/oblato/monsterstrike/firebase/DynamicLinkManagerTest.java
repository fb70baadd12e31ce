package jp.co.oblato.monsterstrike.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class DynamicLinkManagerTest {
	private MonsterStrike activity;

	@Before
	public void setUp() {
		activity = MonsterStrikeTest.start().get();
		ShadowMonsterStrike.calls.clear();
	}

	private void open(String link) {
		DynamicLinkManager.getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void incomingInviteLink() {
		open("https://invite-link.example/?link=" + Uri.encode("https://invite-link.example/invite?s=K1&iid=I9"));
		assertEquals("[setDynamicLinkInvite K1 I9 dynamic_link_invite, setDeepLinkParams dynamic_link_invite 2]", ShadowMonsterStrike.calls.toString());

		ShadowMonsterStrike.calls.clear();
		open("https://invite-link.example/?link=" + Uri.encode("https://invite-link.example/invite?s=K1"));
		open("https://invite-link.example/other");
		assertTrue(ShadowMonsterStrike.calls.isEmpty());
	}

	@Test
	public void inviteLinkCreation() {
		assertEquals("", DynamicLinkManager.getInviteDynamicLink("K2", "I3", "jp.co.oblato.monsterstrikeTW", "jp.co.oblato.ios"));
		assertEquals("", DynamicLinkManager.getInvitationUrl());
		shadowOf(Looper.getMainLooper()).idle();
		String shortLink = DynamicLinkManager.getInvitationUrl();
		assertTrue(shortLink, shortLink.startsWith("https://invite-link.example/"));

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
