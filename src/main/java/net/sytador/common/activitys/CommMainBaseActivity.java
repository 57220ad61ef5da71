package net.sytador.common.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.sytador.common.CommApplication;

/**
 * Base of the main screens: keeps CommApplication's activity stack.
 */
public class CommMainBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommApplication.addStack(this);
    }

    @Override
    protected void onDestroy() {
        // The stack is gone after onTerminate (index -1); there is nothing to remove then.
        if (CommApplication.getCurrentActivityStackIndex() >= 0) {
            CommApplication.removeStack(this);
        }
        super.onDestroy();
    }
}
