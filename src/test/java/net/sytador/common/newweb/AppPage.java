package net.sytador.common.newweb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the site's app page in the background web view: it answers the last script the app ran. */
public class AppPage {

    public static String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(CommWebviewHoler.sController.getWebView()).getLastLoadedUrl();
    }

    /** Calls the app's bridge object as the page's script does with its result. */
    public static void answer(String result) throws Exception {
        ShadowWebView web = shadowOf(CommWebviewHoler.sController.getWebView());
        Matcher m = Pattern.compile("(\\w+)\\.(\\w+)\\((\\d+),resultForApp\\)").matcher(lastScript());
        m.find();
        Object bridge = web.getJavascriptInterface(m.group(1));
        bridge.getClass().getMethod(m.group(2), int.class, String.class).invoke(bridge, Integer.parseInt(m.group(3)), result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
