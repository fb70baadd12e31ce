/*
 * Checks that XlnqActivity finishes and forwards every VIEW uri, unchanged, to the MonsterStrike
 * activity. It adds a one-time key only when one particular caller package opens the fly path.
 * That key is also stored in the activity's shared preferences. The FlyApp shadow makes
 * SignatureVerifier return a fixed fingerprint for that package and null for every other one.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garnevo.skewer.util.SignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XlnqActivityTest.FlyApp.class)
public class XlnqActivityTest {

    /** The other app installed here, signed with the certificate whose digest the code expects. */
    @Implements(SignatureVerifier.class)
    public static class FlyApp {
        @Implementation
        public String getPackageFingerprint(String packageName) {
            // Any other package gets null, so no other caller can match the expected fingerprint.
            return "jp.co.ratel.fly".equals(packageName) ? "24b22ae73387fb9c98a959a351fe3b2db634cdce" : null;
        }
    }

    /** XlnqActivity started with uri by caller (null for a plain start); the intent it hands on. */
    private static Intent launch(String uri, String caller) {
        ActivityController<XlnqActivity> controller = Robolectric.buildActivity(XlnqActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Set before setup, so the caller is already known when onCreate runs; null models a
        // launch with no caller.
        shadowOf(controller.get()).setCallingPackage(caller);
        XlnqActivity activity = controller.setup().get();
        // Every launch, with a key or without, finishes the activity and forwards the same uri.
        assertTrue(activity.isFinishing());
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonsterStrike.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(uri, forwarded.getDataString());
        return forwarded;
    }

    @Test
    public void crossLaunchFromTheOtherAppHandsOnAOneTimeKey() {
        Intent forwarded = launch("monsterstrike-tw-app://fly/party?code=1", "jp.co.ratel.fly");
        // The forwarded key must equal the one stored under oneTimeKeyExtra in the preferences
        // named activityClassName.
        int key = forwarded.getIntExtra(XlnqActivity.oneTimeKeyExtra, 0);
        assertEquals(key, org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(XlnqActivity.activityClassName, 0).getInt(XlnqActivity.oneTimeKeyExtra, 0));
    }

    @Test
    public void plainLaunchesAndOtherCallersHandOnNoKey() {
        // No key in three cases: no caller, a different caller, and the right caller on a path
        // other than fly.
        assertFalse(launch("monsterstrike-tw-app://fly/party", null).hasExtra(XlnqActivity.oneTimeKeyExtra));
        assertFalse(launch("monsterstrike-tw-app://fly/party", "com.example.other").hasExtra(XlnqActivity.oneTimeKeyExtra));
        assertFalse(launch("monsterstrike-tw-app://invitate_campaign/x", "jp.co.ratel.fly").hasExtra(XlnqActivity.oneTimeKeyExtra));
    }
}
