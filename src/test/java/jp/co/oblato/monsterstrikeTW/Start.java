/*
 * Runs as a JUnit test so Robolectric supplies the Android runtime. The link arrives only after
 * setup, so the activity is already resumed when it gets it. The main looper then runs before
 * anything is printed. The output is the activity's class, its lifecycle stage and whether it is
 * finishing, its view tree, and the next activity it started, if any.
 */
package jp.co.oblato.monsterstrikeTW;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start (see README.md), not a test: launches the launcher activity from the
 * manifest as the system would, hands it the link in -Dstart.uri as a new intent, and prints what
 * came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher's class is known only by name from the manifest, so it is loaded by name;
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		String uri = System.getProperty("start.uri");
		// A missing or empty property skips the new intent, leaving only the launch.
		if (uri != null && !uri.isEmpty()) {
			controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		// Runs what the activity queued during launch and on the new intent before anything is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();

		Activity activity = controller.get();
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("state: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
				+ (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("views:");
		print(activity.getWindow().getDecorView(), "  ");
		// Only the first started activity is printed, with its extras.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("started: " + next + " " + next.getExtras());
		}
	}

	private static void print(View view, String indent) {
		// Views without an id print no id; the entry name is the resource name without package or
		// type, such as textView1.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Any visibility other than VISIBLE, whether INVISIBLE or GONE, prints as hidden.
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
		// Children print depth first in child order, two spaces deeper than their parent.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
