/*
 * Calls the subclass's tick(Date) with the current time on register, on each system
 * ACTION_TIME_TICK broadcast and whenever setEnabled is called, but only while enabled. The same
 * receiver must be registered before unregister is called on that context; a call without a
 * matching registration is caught and its stack trace printed.
 */
package de.bradetor.mobil.zeit.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Date;

public abstract class TimeTicker {
	private boolean enabled = true;
	
	public void register(Context context) {
		context.registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// Ticks at once so the subclass gets the current time without waiting for the next
		// broadcast.
		tick();
	}

	public void unregister(Context context) {
		try {
			context.unregisterReceiver(tickReceiver);
		} catch(IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Enabling triggers an immediate tick; disabling suppresses it and every later tick until
		// re-enabled.
		tick();
	}
	
	private void tick() {
		if ( enabled ) {
			tick(new Date());
		}
	}

	abstract public void tick(Date now);
	
	private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for ACTION_TIME_TICK, so other actions are not
			// expected here.
			if ( intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0 ) {
				tick();
			} else {
				// Ignored.
			}
		}
	};
}
