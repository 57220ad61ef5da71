/*
 * Builds the settings screen: a radio button for each currency in the currency helper's list, with
 * the app's current currency code checked, and a version line. The activity registers itself as
 * the helper's listener in onCreate, renders the list the helper already holds at once, and clears
 * the listener in onDestroy. Each later contents load rebuilds the buttons. Choosing a button
 * passes its title, kept as the view tag, to PriceUtils.changeCurrencyInfo.
 */
package net.sytador.common.qstyle.activitys;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.GroupDataList;
import net.sytador.common.jsonentity.common.GroupDataList.GroupDataItem;
import net.sytador.common.qstyle.views.HeaderNavigationView;
import net.sytador.common.utils.CurrencyDataHelper;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Settings screen: the currency choice from the currency contents and the app version next to the
 * latest released version.
 */
public class StyleSettingActivity extends Activity implements CurrencyDataHelper.CurrencyContentsChangeListener {
    private RadioGroup mCurrencyGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_view_setting);
        ((HeaderNavigationView) findViewById(R.id.headerView)).setTitleTextView(getString(R.string.setting_title));
        mCurrencyGroup = (RadioGroup) findViewById(R.id.listLayout);

        CurrencyDataHelper helper = CurrencyDataHelper.getInstance();
        // The listener is registered before the first render so that a load arriving later still
        // rebuilds the group. onDestroy sets it back to null so the helper stops calling this
        // activity.
        helper.setListener(this);
        onContentsLoaded(helper.getCurrenyList());

        // The version stays empty when the package lookup fails, so the text may then show only
        // the latest-version part.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String latest = PreferenceManager.getInstance(this).getLatestVersion();
        // The latest-version part is appended only when a latest version is stored, and it follows
        // two spaces after the installed version name.
        if (!TextUtils.isEmpty(latest)) {
            version += "  " + getString(R.string.setting_lat_version, latest);
        }
        ((TextView) findViewById(R.id.setting_curversion_text)).setText(version);
    }

    @Override
    protected void onDestroy() {
        CurrencyDataHelper.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onContentsLoaded(GroupDataList groupDataList) {
        // The change listener is detached before the buttons are removed and re-added. Otherwise
        // setChecked on the current currency during the rebuild would call changeCurrencyInfo.
        mCurrencyGroup.setOnCheckedChangeListener(null);
        mCurrencyGroup.removeAllViews();
        // A null list leaves the group empty and with no change listener at all.
        if (groupDataList == null) {
            return;
        }
        for (GroupDataItem item : groupDataList) {
            RadioButton button = new RadioButton(this);
            button.setText(item.getTitle() + " (" + item.getUnitCode() + ")");
            // The tag holds the title, which the change listener reads back as the currency code.
            // The label adds the unit code in parentheses, so title "X" and unit "Y" show as "X
            // (Y)".
            button.setTag(item.getTitle());
            mCurrencyGroup.addView(button);
            // A button is checked only when its title equals the application's current currency
            // code.
            if (item.getTitle().equals(CommApplication.sApplicationInfo.getCurrencyCode())) {
                button.setChecked(true);
            }
        }
        mCurrencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id the RadioGroup gave the button when it was added. Its tag is
                // the title stored during the rebuild.
                String code = (String) group.findViewById(checkedId).getTag();
                PriceUtils.changeCurrencyInfo(StyleSettingActivity.this, CurrencyDataHelper.getInstance(), code, null);
            }
        });
    }
}
