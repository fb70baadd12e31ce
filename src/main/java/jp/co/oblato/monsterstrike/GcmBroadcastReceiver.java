/*
 * Forwards each received intent, extras included, to GcmIntentService, and takes a one-minute
 * partial wake lock for it. The lock is keyed by a fresh id that the forwarded intent carries. The
 * static map of ids to locks is shared by all receiver instances and guarded by locking on the
 * map. completeWakefulIntent, called with the intent the service received, releases the lock for
 * that id and drops it from the map.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands each to GcmIntentService, holding the device awake until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "jp.co.oblato.monsterstrike.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Ids start at 1, so 0, the value read from an intent without the extra, never matches a lock.
	 */
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent).setComponent(new ComponentName(context, GcmIntentService.class));
		synchronized (wakeLocks) {
			int id = nextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "monsterstrike:gcm");
			// Without reference counting, a release after the timeout has already let the lock go
			// does not throw.
			wakeLock.setReferenceCounted(false);
			// 処理が戻らなくても1分で解放する
			wakeLock.acquire(60 * 1000);
			// The entry stays in the map until completeWakefulIntent removes it, even after the
			// timeout has ended the hold.
			wakeLocks.put(id, wakeLock);
		}
		// The service is started outside the lock; the id extra was put on the intent before this
		// point.
		context.startService(service);
	}

	/**
	 * Releases the hold taken for intent; false when it holds none.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		// An intent that did not come from onReceive reads 0 and finds no lock.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock == null) {
				return false;
			}
			wakeLock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
