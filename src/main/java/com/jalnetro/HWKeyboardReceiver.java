/*
 * Keeps a hardware-keyboard layout flag in system settings and mirrors it as an ongoing ru or en
 * notification. A "hw.keyboard.state" broadcast saves the flag and redraws the notification. A
 * "hw.keyboard.flip.state" broadcast from HWKeyboardService reads the saved flag back when the
 * keyboard opens, or clears the notifications when it closes. Boot completion starts that service.
 */
package com.jalnetro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class HWKeyboardReceiver extends BroadcastReceiver {

	/**
	 * Static, so the 150 ms window is shared by every instance of this receiver in the process.
	 */
	private static long mLastSave = 0; 	// time of the last layout state broadcast
	
	private Notification mLayoutNotification = null;
	private NotificationManager notificationmanager = null;
	
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    if (action.equals("hw.keyboard.state")) 
	    {
	       	boolean bValue = intent.getBooleanExtra("hw.keyboard.state", false);
	       	long curTime = System.currentTimeMillis(); 
	       	
	       	if( curTime - mLastSave > 150 )		// ignore repeated broadcasts within 150 ms
	       	{
	       	    Settings.System.putInt(context.getContentResolver(), "hw.keyboard.state", bValue ? 1 : 0);
	       	    setLayoutNotificationVisibility(context, bValue);
	       	}
	       	
	       	// Updated even for ignored broadcasts, so a burst spaced 100 ms apart keeps being
	       	// dropped until a gap of more than 150 ms occurs.
	       	mLastSave = curTime;
	    } 
	    else if (action.equals("hw.keyboard.flip.state")) 
	    {
	   		boolean bValue = intent.getBooleanExtra("hw.keyboard.flip.state", false);
	   		
	   		if( bValue == true )													// keyboard opened or connected 
	   		{
	   			boolean bState;
	   			try
	   			{
	   				// getInt throws when the setting was never written, and the fallback then
	   				// shows the en layout.
	   				bState = Settings.System.getInt(context.getContentResolver(), "hw.keyboard.state") != 0;
	   			}
	   			catch (Exception e)
	   			{
	   				bState = false;
	   			}
	   			setLayoutNotificationVisibility(context, bState);
	   		}
	   		else 																	// hide all when keyboard closed
	   		{
	   			notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	   			// cancelAll removes every notification of this app, not only the layout one with
	   			// id 1.
	   			notificationmanager.cancelAll();	   			
	   		}
	    }
	    else if( action.equals("android.intent.action.BOOT_COMPLETED") )
	    {
	    	context.startService(new Intent(context, HWKeyboardService.class));
	    }	    
	 }	
	
	private void setLayoutNotificationVisibility(Context context, boolean bFlag)
	{
		notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
   			
		if( mLayoutNotification == null )
		{
			mLayoutNotification = new Notification();
			mLayoutNotification.when = 0;
			mLayoutNotification.flags = Notification.FLAG_ONGOING_EVENT;
		}
				
		mLayoutNotification.icon = bFlag == true?R.drawable.ru_flag:R.drawable.us_flag;
		Intent i = new Intent(context, HWKeyboardService.class);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, i ,PendingIntent.FLAG_UPDATE_CURRENT);
		mLayoutNotification.setLatestEventInfo(context, "" , bFlag == true?"ru":"en" , contentIntent);
		// The fixed id 1 makes each call replace the earlier layout notification instead of adding
		// another.
		notificationmanager.notify(1, mLayoutNotification);
	}
}
