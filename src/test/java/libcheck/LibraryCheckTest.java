/*
 * Checks that when the engine library cannot be found, the main activity finishes and starts
 * AlertDialogActivity with an error message, and that the dialog shows this message and closes its
 * activity when confirmed.
 */
package libcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.oblato.monsterstrikeTW.AlertDialogActivity;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;

/**
 * Outside the instrumented packages (robolectric.properties), the engine library is absent as on
 * a device without it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCheckTest {

	@Test
	public void missingLibraryShowsTheCheckMessageAndFinishes() {
		// setup() runs the whole launch, and the library check is already done by the time it
		// returns.
		MonsterStrike activity = Robolectric.buildActivity(MonsterStrike.class).setup().get();
		assertTrue(activity.isFinishing());

		Intent alert = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		String message = alert.getStringExtra("ERR_STRING");
		// The message is also passed as the failure text, so a mismatch prints what was actually
		// sent.
		assertTrue(message, message.startsWith("[staticLibCheck]Not found[1]. "));

		AlertDialogActivity shown = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click left queued on the main looper, so the finish can happen
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isFinishing());
	}
}
