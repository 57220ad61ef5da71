/*
 * A guest, with no stored login info value, is sent to the site's login page in StyleWebActivity
 * and this screen closes at once. Otherwise three rows show the Qpost message, cart and talk-post
 * counts read from PreferenceManager, and the current time is then stored as "qpostLastReadDate".
 */
package net.sytador.common.qstyle.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.views.HeaderNavigationView;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Qbox screen: the stored Qpost message, cart and talk-post counts of the logged-in user. Showing it
 * marks the Qpost messages as read. A guest is sent to the login page instead.
 */
public class QboxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish keeps the layout and counts from being set up for a guest.
        if (PreferenceLoginManager.getInstance(this).getLoginInfoValue() == null) {
            Intent intent = new Intent(this, StyleWebActivity.class);
            intent.putExtra("url", CommApplication.sApplicationInfo.getSiteSSLUrl() + "/gmkt.inc/Mobile/Login/Login.aspx?ReturnUrl=close&noback=Y");
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.qstyle_activity_qbox);
        ((HeaderNavigationView) findViewById(R.id.headerView)).setTitleTextView(getString(R.string.tab_qbox));

        PreferenceManager pm = PreferenceManager.getInstance(this);
        LinearLayout table = (LinearLayout) findViewById(R.id.qbox_count_table);
        // Counts are read once here and do not change while the screen stays open.
        addCountRow(table, R.string.qbox_qpost, pm.getQpostMessageCount());
        addCountRow(table, R.string.qbox_shopping_list, pm.getCurrentCartCount());
        addCountRow(table, R.string.qbox_my_list, pm.getTalkPostCount());

        // Written after the rows are built, so the Qpost count shown is the one from before this
        // visit; Locale.US keeps the digits ASCII whatever the device language.
        pm.setString("qpostLastReadDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    }

    private void addCountRow(LinearLayout table, int titleId, int count) {
        // Inflating with attachToRoot false gives the row the table's layout params without adding
        // it, so addView below adds it once.
        View row = LayoutInflater.from(this).inflate(R.layout.item_qbox_count, table, false);
        ((TextView) row.findViewById(R.id.qbox_count_title)).setText(titleId);
        ((TextView) row.findViewById(R.id.qbox_count_num)).setText(String.valueOf(count));
        table.addView(row);
    }
}
