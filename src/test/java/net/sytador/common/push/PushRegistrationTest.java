/*
 * Checks, under Robolectric, how the push service type is chosen at startup and how the exit
 * dialog schedules a restart that brings the GDM registration back. Each test drives
 * CommApplication or SytadorPushServiceRegister. It then reads registration from a private
 * SharedPreferences file keyed by service name. The current push type stored in PreferenceManager
 * is shared state: once set, it wins over the app info, so tests set or clear it before a start.
 * CommApplication.sApplicationInfo is static, so the first test restores it afterwards.
 */
package net.sytador.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;

import net.sytador.common.CommApplication;
import net.sytador.common.jsonentity.AppResourceInfoData;
import net.sytador.common.push.SytadorPushServiceRegister.PushServiceType;
import net.sytador.common.utils.CommApplicationUtils;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The services the device is registered with, as the push stand-in keeps them. */
    private boolean registeredWith(String service) {
        // A service counts as registered when its name is a key in that file; contains ignores the
        // stored value.
        return app.getSharedPreferences("push_service_standin", Context.MODE_PRIVATE).contains(service);
    }

    /**
     * Builds app info that holds only the PushServiceType field, parsing JSON with Gson. It then
     * runs the app's push initialisation with null as the second argument.
     */
    private void startWithAppInfoPushType(String type) {
        CommApplication.sApplicationInfo = new Gson().fromJson("{\"PushServiceType\":\"" + type + "\"}", AppResourceInfoData.class);
        CommApplication.initPushService(app, null);
    }

    @Test
    public void firstStartTakesThePushTypeFromTheAppInfoAndKeepsIt() {
        AppResourceInfoData appInfo = CommApplication.sApplicationInfo;
        try {
            // Nothing is stored yet, so the app info's GDM is both stored as the current type and
            // registered.
            startWithAppInfoPushType("GDM");
            assertEquals("GDM", PreferenceManager.getInstance(app).getCurrentPushType());
            assertTrue(registeredWith("GDM"));

            // GDM is already stored, so the GCM in the app info is ignored and GCM is not
            // registered.
            startWithAppInfoPushType("GCM");
            assertFalse(registeredWith("GCM"));

            // Clearing the stored type makes the next start read the app info again; lowercase gdm
            // is not taken as GDM, and GCM is registered instead.
            PreferenceManager.getInstance(app).setCurrentPushType("");
            startWithAppInfoPushType("gdm");
            assertTrue(registeredWith("GCM"));
        } finally {
            // sApplicationInfo is static and other tests read it, so the original goes back even
            // when an assertion fails.
            CommApplication.sApplicationInfo = appInfo;
        }
    }

    @Test
    public void exitDialogSetsTheRestartAlarmThatBringsGdmBack() throws Exception {
        // The stored type is GDM while the register starts on GCM, so GDM is not registered before
        // the restart alarm fires.
        PreferenceManager.getInstance(app).setCurrentPushType("GDM");
        SytadorPushServiceRegister.getInstance().init(app, PushServiceType.GCM);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CommApplicationUtils.showExitDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the positive button run before the kill is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The restart comes from an AlarmManager alarm whose PendingIntent targets
        // GDMServiceRestarter.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(GDMServiceRestarter.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(registeredWith("GDM"));
        // Sending the PendingIntent plays the alarm going off; once the main looper runs it, GDM
        // is registered.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registeredWith("GDM"));
    }
}
