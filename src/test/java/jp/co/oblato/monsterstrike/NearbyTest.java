/*
 * Drives the Nearby bridge in SysNearbyNativeInternal under Robolectric. The Engine shadow
 * replaces the bridge's native callbacks and records them in order. A second GoogleApiClient
 * subscribes, so it hears what the bridge publishes, and its own publishes exercise the bridge's
 * subscription. setUp resets the bridge's static fields and starts the activity before each test.
 * tearDown turns opt-in back on and destroys any bridge instance left over. The tests cover
 * finding and losing a player, actions replayed after a disconnect, stopping and destroying, and
 * the opt-in resolution.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMonsterStrike.class, NearbyTest.Engine.class})
public class NearbyTest {

	/** Stands for the engine's side of the Nearby bridge's native methods. */
	@Implements(SysNearbyNativeInternal.class)
	public static class Engine {
		/**
		 * Static, so it outlives one test; setUp clears it first.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void foundBeacon(String info) {
			// Found and lost both go into one list with a prefix, so the assertions see the order
			// as well as the names.
			calls.add("found " + info);
		}

		@Implementation
		protected static void lostBeacon(String info) {
			calls.add("lost " + info);
		}
	}

	/** Another player's device nearby. */
	private final GoogleApiClient other = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
	private final List<String> otherHeard = new ArrayList<String>();
	// Records what the other device hears in the same "found X" / "lost X" form as Engine.calls.
	private final MessageListener otherListener = new MessageListener() {
		@Override
		public void onFound(Message message) {
			otherHeard.add("found " + new String(message.getContent()));
		}

		@Override
		public void onLost(Message message) {
			otherHeard.add("lost " + new String(message.getContent()));
		}
	};
	private MonsterStrike activity;

	@Before
	public void setUp() {
		Engine.calls.clear();
		// Clears a message and a pending-resolution flag that an earlier test may have left in the
		// bridge's static fields.
		ReflectionHelpers.setStaticField(SysNearbyNativeInternal.class, "message", null);
		ReflectionHelpers.setStaticField(SysNearbyNativeInternal.class, "resolutionPending", false);
		activity = MonsterStrikeTest.start().get();
		// Connects first, so the subscribe on the next line is made on a connected client.
		other.blockingConnect();
		Nearby.Messages.subscribe(other, otherListener, null);
	}

	@After
	public void tearDown() {
		// notOptedInStartsTheResolutionOnce turns opt-in off for the whole Messages API, so it is
		// restored for the tests that follow.
		Nearby.Messages.setOptedIn(true);
		Nearby.Messages.unsubscribe(other, otherListener);
		// stopSharingAndDestroyUnpublishAndUnsubscribe destroys the instance itself; getInstance
		// then returns null, and destroy is not called twice.
		if (SysNearbyNativeInternal.getInstance() != null) {
			SysNearbyNativeInternal.destroy();
		}
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, which is where the bridge's connection
		// callbacks and queued actions are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sharing asked for before the connection completes runs once it does. */
	private static void share(String name) {
		SysNearbyNativeInternal.initWithAPIKey("nearby-key");
		SysNearbyNativeInternal.startSharingWithName(name);
		idle();
	}

	@Test
	public void sharingFindsAndLosesAnotherPlayer() {
		share("Alice");
		// Exactly one entry: the other device heard the name once.
		assertEquals("[found Alice]", otherHeard.toString());

		// The content has a trailing space, yet the engine is expected to receive "Bob" without
		// it.
		Message bob = new Message("Bob ".getBytes());
		// Publishing and then unpublishing before idling queues both events, and the engine must
		// get them in that order.
		Nearby.Messages.publish(other, bob, null);
		Nearby.Messages.unpublish(other, bob);
		idle();
		assertEquals("[found Bob, lost Bob]", Engine.calls.toString());
	}

	/** The engine's GL thread: it runs the tasks handed to it when the test says. */
	static class GLThread extends Cocos2dxActivity {
		/**
		 * Tasks are queued here instead of run, so each test decides when they run and on which
		 * thread.
		 */
		final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

		@Override
		public void runOnGLThread(Runnable task) {
			tasks.add(task);
		}
	}

	@Test
	public void actionsReplayedWhileDisconnectedWaitForTheNextConnection() throws Exception {
		SysNearbyNativeInternal.initWithAPIKey("nearby-key");
		GLThread engine = new GLThread();
		// Swaps the bridge's activity for this one, so its GL-thread work lands in engine.tasks.
		ReflectionHelpers.setStaticField(SysNearbyNativeInternal.class, "activity", engine);
		SysNearbyNativeInternal.startSharingWithName("Alice");
		idle();
		// the connection is lost before the GL thread replays the queued actions
		ReflectionHelpers.<GoogleApiClient>getStaticField(SysNearbyNativeInternal.class, "apiClient").disconnect();
		// The first queued task is the replay. It runs on its own daemon thread, so a replay that
		// never returns fails the join check after 10 s instead of hanging the run.
		Thread gl = new Thread(engine.tasks.poll());
		gl.setDaemon(true);
		gl.start();
		gl.join(10000);
		assertFalse("the replay never ends", gl.isAlive());

		// they run once connected again
		idle();
		// Reconnecting is expected to queue a second task. If none was queued, poll returns null
		// and run() throws.
		engine.tasks.poll().run();
		idle();
		assertEquals("[found Alice]", otherHeard.toString());
	}

	@Test
	public void stopSharingAndDestroyUnpublishAndUnsubscribe() {
		share("Alice");
		// After stopSharing, the other device hears Alice lost, and Bob's later publish no longer
		// reaches the engine, because the bridge unsubscribed.
		SysNearbyNativeInternal.stopSharing();
		Nearby.Messages.publish(other, new Message("Bob".getBytes()), null);
		idle();
		assertEquals("[found Alice, lost Alice]", otherHeard.toString());
		assertTrue(Engine.calls.isEmpty());

		SysNearbyNativeInternal.getInstance().clearPendingActions();
		SysNearbyNativeInternal.destroy();
		assertNull(SysNearbyNativeInternal.getInstance());
	}

	@Test
	public void notOptedInStartsTheResolutionOnce() {
		// With opt-in off, sharing must start a resolution activity with request code 1001.
		Nearby.Messages.setOptedIn(false);
		share("Alice");
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult resolution = shadow.getNextStartedActivityForResult();
		assertEquals(1001, resolution.requestCode);
		// A second start would show up here: the resolution is started only once while it is
		// pending.
		assertNull(shadow.getNextStartedActivityForResult());

		// the user answers the dialog: the activity clears the pending resolution
		shadow.receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		// Sharing again after the result starts the resolution again, which shows the pending flag
		// was cleared.
		SysNearbyNativeInternal.startSharingWithName("Alice");
		idle();
		assertEquals(1001, shadow.getNextStartedActivityForResult().requestCode);
	}
}
