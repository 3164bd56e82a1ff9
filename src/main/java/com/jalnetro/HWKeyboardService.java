/*
 * Sits idle after boot so it can observe configuration changes and rebroadcast whether the
 * hardware keyboard is exposed as a "hw.keyboard.flip.state" intent, which HWKeyboardReceiver
 * turns into showing or clearing the layout notification.
 */
package com.jalnetro;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

public class HWKeyboardService extends Service {

	private static final String TAG = "HWKeyboardService";
	private static Intent mBroadcastIntentState = new Intent("hw.keyboard.flip.state");
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "Create");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroy");
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "Start");
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // True only for HARDKEYBOARDHIDDEN_NO, so hidden and undefined both report closed; the
        // shared intent's extra is overwritten on each change.
        mBroadcastIntentState.putExtra("hw.keyboard.flip.state", newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
        sendBroadcast(mBroadcastIntentState);
    }	
}
