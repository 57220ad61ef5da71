package net.sytador.common.push;

import static org.junit.Assert.assertEquals;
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

    private void startWithAppInfoPushType(String type) {
        CommApplication.sApplicationInfo = new Gson().fromJson("{\"PushServiceType\":\"" + type + "\"}", AppResourceInfoData.class);
        CommApplication.initPushService(app, null);
    }

    @Test
    public void firstStartTakesThePushTypeFromTheAppInfoAndKeepsIt() {
        AppResourceInfoData appInfo = CommApplication.sApplicationInfo;
        SytadorPushServiceRegister register = SytadorPushServiceRegister.getInstance();
        try {
            startWithAppInfoPushType("GDM");
            assertEquals("GDM", PreferenceManager.getInstance(app).getCurrentPushType());
            assertEquals(PushServiceType.GDM, register.getPushType());
            String registration = register.getRegistrationId();
            assertTrue(registration, registration.startsWith("GDM:"));

            startWithAppInfoPushType("GCM");
            assertEquals(PushServiceType.GDM, register.getPushType());
            assertEquals(registration, register.getRegistrationId());

            PreferenceManager.getInstance(app).setCurrentPushType("");
            startWithAppInfoPushType("gdm");
            assertEquals(PushServiceType.GCM, register.getPushType());
        } finally {
            CommApplication.sApplicationInfo = appInfo;
        }
    }

    @Test
    public void exitDialogSetsTheRestartAlarmThatBringsGdmBack() throws Exception {
        PreferenceManager.getInstance(app).setCurrentPushType("GDM");
        SytadorPushServiceRegister.getInstance().init(app, PushServiceType.GCM);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CommApplicationUtils.showExitDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(GDMServiceRestarter.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushServiceType.GDM, SytadorPushServiceRegister.getInstance().getPushType());
    }
}
