/*
 * Shares one receiver for the system's once-a-minute time tick broadcast among any number of
 * Runnable callbacks. The receiver is registered with the context when the first callback is added
 * and unregistered when the last is removed, so register calls must be paired with unregister or
 * ended by unregisterAll. Each tick runs every registered callback.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class TimeTickHelper extends BroadcastReceiver {
	private Context mContext;

	/**
	 * Holds no duplicates; whether it is empty tells whether the receiver is currently registered.
	 */
	ArrayList<Runnable> mCallbacks = new ArrayList<Runnable>();

	public TimeTickHelper(Context context) {
		mContext = context;
	}

	public void register(Runnable callback) {
		// first, add BroadcastReceiver for android.intent.action.TIME_TICK
		if (mCallbacks.size() == 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			mContext.registerReceiver(this, filter);
		}

		// add callback
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	/**
	 * Callbacks never registered are ignored, so the receiver is unregistered only once, when the
	 * list becomes empty.
	 */
	public void unregister(Runnable callback) {
		if (mCallbacks.contains(callback)) {
			// first, remove callback
			mCallbacks.remove(callback);

			// second, remove BroadcastReceiver for android.intent.action.TIME_TICK
			if (mCallbacks.size() == 0) {
				mContext.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Checks the list first because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void unregisterAll() {
		if (mCallbacks.size() > 0) {
			mContext.unregisterReceiver(this);
		}
		mCallbacks.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TimeTickHelper", "onReceive, time tick changed");

		// Iterates a copy so a callback may register or unregister during dispatch without a
		// ConcurrentModificationException.
		for (Runnable run : new ArrayList<Runnable>(mCallbacks)) {
			if (mCallbacks != null)
				run.run();
		}
	}

}
