/*
 * While the auto-update setting is on, reloads the feeds with notifications on a repeating
 * main-thread timer; each run schedules the next.
 */
package org.jr.android.dfesfeeds;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * While auto update is on, loads the feeds when started and then every update interval, notifying
 * new messages.
 */
public class UpdateService extends Service implements Runnable {

	private final Handler myHandler = new Handler(Looper.getMainLooper());
	private long myIntervalMs = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The setting is in minutes, so the default 30 gives 1,800,000 ms.
		myIntervalMs = 60000L * Long.parseLong(DataStore.getInstance(this).preferences().getString("pref_update_interval", "30"));
		// Drops any pending run first, so a second start restarts the timer instead of running two
		// chains.
		myHandler.removeCallbacks(this);
		run();
		return START_STICKY;
	}

	@Override
	public void run() {
		DataStore ds = DataStore.getInstance(this);
		if (ds.preferences().getBoolean("pref_enable_auto_update", false)) {
			Log.i("DFESFeeds", "Auto update: loading feeds");
			ds.loadFeeds(true);
			// Rescheduled only while the setting stays on, so turning it off ends the chain at the
			// next run.
			myHandler.postDelayed(this, myIntervalMs);
		}
	}

	@Override
	public void onDestroy() {
		myHandler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
