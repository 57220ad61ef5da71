/*
 * On launch it shows the version, starts push registration, then opens the main screen either at
 * once or after ContentsManager installs all contents. startMain reads extras from whichever
 * intent is current, which onNewIntent replaces, and finishes this activity after starting the
 * main screen.
 */
package net.sytador.common.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.sytador.common.BuildConfig;
import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.qlibrary.contents.ContentsManager;

/**
 * Launcher: installs the contents on first start, starts the push registration and opens the main screen,
 * handing on the scheme and push URL it was started with.
 */
public class CommIntroActivity extends Activity {
    /**
     * Only these keys are copied, read as strings; a key absent from the intent is left out of the
     * main intent.
     */
    private static final String[] HANDED_ON_EXTRAS = {"scheme_info_param", "pushUrl"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_intro);
        ((TextView) findViewById(R.id.intro_version_text)).setText("Ver " + BuildConfig.VERSION_NAME);

        CommApplication.initPushService(getApplicationContext(), this);

        if (ContentsManager.getInstance().isContestsInstalled()) {
            startMain();
        } else {
            ContentsManager.getInstance().installAllContents(new Runnable() {
                @Override
                public void run() {
                    startMain();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The newer intent becomes the one startMain reads its extras from.
        setIntent(intent);
    }

    private void startMain() {
        // Guards the install callback: if this activity is already finishing when it runs, no main
        // screen is started.
        if (isFinishing()) {
            return;
        }
        Intent main = new Intent(this, StyleMainActivity.class);
        for (String key : HANDED_ON_EXTRAS) {
            if (getIntent().hasExtra(key)) {
                main.putExtra(key, getIntent().getStringExtra(key));
            }
        }
        startActivity(main);
        finish();
    }
}
