/*
 * Reads incoming Firebase Dynamic Links and passes invite parameters on to MonsterStrike, builds
 * short invite links, and shares a link as plain text. Reading goes through an activity-scoped
 * success listener. A short link is built asynchronously into the static invitationUrl, which
 * getInvitationUrl reads back later. shareLink only wraps a URI in a send intent.
 */
package jp.co.oblato.monsterstrike.firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class DynamicLinkManager
{
	public static  void getDynamicLink( Intent intent , Activity context ){
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnSuccessListener(context, new OnSuccessListener<PendingDynamicLinkData>() {
					// Registered with the activity, so the Task API removes this listener when
					// that activity stops.
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						if (pendingDynamicLinkData != null) {

							int size = pendingDynamicLinkData.getExtensions().keySet().size();

							String s = pendingDynamicLinkData.getLink().getQueryParameter("s");
							String iid = pendingDynamicLinkData.getLink().getQueryParameter("iid");

							// Both parameters must be present and non-empty: a link ending in
							// ?s=abc&iid=42 passes, while one with only s=abc is dropped and
							// leaves no invite state.
							if( s != null && !s.isEmpty() && iid != null && !iid.isEmpty() ) {
								MonsterStrike.setDynamicLinkInvite(s, iid, "dynamic_link_invite");
								MonsterStrike.setDeepLinkParams("dynamic_link_invite", 2);
							}

						}

					}
				})
				.addOnFailureListener(context, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// Failures are only logged, so a link that cannot be read leaves no trace
						// in the invite state.
						Log.w("DynamicLink", "getDynamicLink:onFailure", e);
					}
				});
	}

	public static String invitationUrl = "";

	public static String getInvitationUrl() {
		return invitationUrl;
	}
	public static String getInviteDynamicLink(String kid, String iid, String androidPackageName, String iosPackageName){

		String link = "https://invite-link.example/invite?s="+kid+"&iid="+iid; //deeplink

		// Cleared first, so the method returns an empty string unless the success listener has
		// already written a new value.
		invitationUrl = "";

		// Building the link is asynchronous; only the success listener writes the short URL, so
		// callers read it through getInvitationUrl once the task has finished.
		FirebaseDynamicLinks.getInstance()
				.createDynamicLink()
				.setLink(Uri.parse(link))
				.setDomainUriPrefix("https://invite-link.example")
				.setAndroidParameters(
						new DynamicLink.AndroidParameters.Builder(androidPackageName)
								.build()
				)
				.setIosParameters(
						new DynamicLink.IosParameters.Builder(iosPackageName)
								.setIpadBundleId(iosPackageName).build()
				)
				.buildShortDynamicLink()
				.addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
					@Override
					public void onSuccess(ShortDynamicLink shortDynamicLink) {

						// On failure no listener runs and invitationUrl stays empty.
						DynamicLinkManager.invitationUrl = shortDynamicLink.getShortLink().toString();
					}
				});
		return invitationUrl;
	}

	public static void shareLink(Uri dynamicUri, Activity context){

		final Intent sendIntent = new Intent();
		// The text is a fixed Japanese prefix followed by the URI's string form.
		final String msg = "一緒にモンストしよう: " + dynamicUri;
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		sendIntent.setType("text/plain");
		// Sent directly without a chooser, so the device's default handling for text/plain
		// applies.
		context.startActivity(sendIntent);
	}
}
