/*
 * registerRestartAlram schedules a one-shot broadcast to this receiver three seconds later on the
 * elapsed-realtime clock, waking the device if it sleeps. When it arrives, onReceive registers
 * with the GDM push service again, but only for the restart action and only while the stored push
 * type is still "GDM".
 */
package net.sytador.common.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Brings the GDM registration back after the app's process was killed: the exit paths set an alarm
 * that wakes this receiver (declared in the manifest) a moment later.
 */
public class GDMServiceRestarter extends BroadcastReceiver {
    private static final String ACTION_GDM_RESTART = "net.sytador.common.push.ACTION_GDM_RESTART";
    private static final long RESTART_DELAY_MS = 3000;

    public static void registerRestartAlram(Context context) {
        Intent intent = new Intent(context, GDMServiceRestarter.class);
        intent.setAction(ACTION_GDM_RESTART);
        // The same intent and request code yield the same PendingIntent, and setting an alarm with
        // it replaces any alarm already pending, so repeated calls leave a single alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime is unaffected by changes to the wall clock, so the delay stays three
        // seconds.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RESTART_DELAY_MS, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a user who has switched the push type away from "GDM" is
        // not registered again.
        if (ACTION_GDM_RESTART.equals(intent.getAction())
                && "GDM".equals(PreferenceManager.getInstance(context).getCurrentPushType())) {
            SytadorPushServiceRegister.getInstance().init(context, SytadorPushServiceRegister.PushServiceType.GDM);
        }
    }
}
