/*
 * Starts or stops the background sync service depending on whether the system lists it among
 * running services.
 */
package com.torvivel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class Utility {

    /**
     * Only requests a start, by broadcasting the action expense.background.sync, and only when the
     * service is not found running; whichever receiver handles that action does the actual start.
     */
    public static void startSyncServiceIfNotRunning(Context context){
        if(!isIntentServiceRunning(context)){
            Intent expBroadcastIntent = new Intent();
            expBroadcastIntent.setAction("expense.background.sync");
            context.sendBroadcast(expBroadcastIntent);

        }
    }
    private static boolean isIntentServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by the fully qualified class name as a literal, so moving or renaming
            // BackgroundSyncIntentService would make this check always false.
            if ("com.torvivel.BackgroundSyncIntentService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the service only when it is found running.
     */
    public static void stopSyncServiceIfNotRunning(Context context){
        if(isIntentServiceRunning(context)){
            context.stopService(new Intent(context, BackgroundSyncIntentService.class));
        }
    }
}
