/*
 * Robolectric tests of the application's static activity stack and its locale handling. The first
 * test creates two base activities, checks the stack index and the parent and child lookups, then
 * destroys them newest first until the stack is empty. The second runs under a French-Canadian
 * device configuration and checks which language is stored and which Locale is applied, first from
 * the device, then from a changed preference.
 */
package net.sytador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import net.sytador.common.activitys.CommMainBaseActivity;
import net.sytador.common.utils.managers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackAndLocaleTest {

    @Test
    public void baseActivitiesKeepTheActivityStack() throws Exception {
        // Robolectric calls onTerminate after each test, which drops the static stack; start from a fresh one.
        Field stack = CommApplication.class.getDeclaredField("sActivityStack");
        stack.setAccessible(true);
        // The receiver is null because the field is static.
        stack.set(null, new ArrayList<Activity>());
        ActivityController<CommMainBaseActivity> first = Robolectric.buildActivity(CommMainBaseActivity.class).create();
        ActivityController<CommMainBaseActivity> second = Robolectric.buildActivity(CommMainBaseActivity.class).create();

        // Two activities give index 1, so the index is zero-based; the older one is the parent and
        // the newer the child.
        assertEquals(1, CommApplication.getCurrentActivityStackIndex());
        assertSame(first.get(), CommApplication.getParentActivity());
        assertSame(second.get(), CommApplication.getChildActivity());

        second.destroy();
        // With the second gone, the first is expected to be the parent the web fragment lookup
        // returns.
        assertSame(first.get(), CommApplication.getParentActivityFromWebFragment());
        first.destroy();
        // An empty stack is reported as -1, and the lookup returns null.
        assertEquals(-1, CommApplication.getCurrentActivityStackIndex());
        assertNull(CommApplication.getParentActivityFromWebFragment());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceLanguageIsStoredOnFirstStartAndTheStoredOneIsAppliedWithTheCountry() {
        Application app = RuntimeEnvironment.getApplication();
        // On first start the device language "fr" is expected to be stored as the language
        // preference.
        assertEquals("fr", PreferenceManager.getInstance(app).getLanguageType());
        assertEquals(new Locale("fr", "CA"), Locale.getDefault());
        // A configuration change with the same settings must leave the default Locale as fr-CA.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(new Locale("fr", "CA"), Locale.getDefault());

        // Changing the stored language and rerunning onCreate is expected to give ja-CA: the
        // language comes from the preference and the country from the device, in both the default
        // Locale and the resources' configuration.
        PreferenceManager.getInstance(app).setLanguageType("ja");
        app.onCreate();
        assertEquals(new Locale("ja", "CA"), Locale.getDefault());
        assertEquals(new Locale("ja", "CA"), app.getResources().getConfiguration().locale);
    }
}
