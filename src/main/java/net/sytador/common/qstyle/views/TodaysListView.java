/*
 * Drawer panel listing the goods in TodaysViewDataManager's stored list. currentTabCheck records
 * the tab in a static field shared by every instance, shows the stored list at once, and asks
 * CommWebviewHoler for today's goods, refreshing again when data arrives. showItems copies the
 * stored list into mItems, which backs the inner adapter, and shows the no-item text instead of
 * the list when it is empty. Tapping a row opens the goods page in StyleWebActivity and closes the
 * drawer. When this view's visibility changes, the control view takes the opposite visibility.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.common.TodaysViewData;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.TodaysViewDataManager;
import net.sytador.common.views.DoubleDrawerLayout;

import java.util.ArrayList;

/**
 * The right drawer: the goods viewed today, a tap opens the goods page. The floating today's
 * button (the control view) is hidden while the drawer shows.
 */
public class TodaysListView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int TAB_TODAYS_VIEW = 0;

    /**
     * The field is static, so the current tab is shared across instances and read through
     * getmCurrentTab without an instance.
     */
    private static int mCurrentTab = TAB_TODAYS_VIEW;

    private DoubleDrawerLayout mDrawerLayout;
    private VerticalFlowMenuView mMenu;
    private ListView mListView;
    private TextView mNoItemText;
    private View mControlView;
    /**
     * This copy of the stored list is what the adapter and the click handler index. It changes
     * only in showItems.
     */
    private final ArrayList<TodaysViewData.TodaysViewItem> mItems = new ArrayList<TodaysViewData.TodaysViewItem>();
    private final TodaysAdapter mAdapter = new TodaysAdapter();

    public TodaysListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.shopping_todays_listview, this, true);
        mMenu = (VerticalFlowMenuView) findViewById(R.id.control_layout);
        mListView = (ListView) findViewById(R.id.today_list_view);
        mNoItemText = (TextView) findViewById(R.id.no_item_text);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public static int getmCurrentTab() {
        return mCurrentTab;
    }

    public void setDrawerLayout(DoubleDrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setFirstCurrentTab() {
        mCurrentTab = TAB_TODAYS_VIEW;
    }

    /** Shows the tab's list as stored, then asks the web bridge for a fresh one. */
    public void currentTabCheck(int tab) {
        mCurrentTab = tab;
        showItems();
        // The callback ignores the received string and re-reads the manager's stored list.
        CommWebviewHoler.getTodaysViewGoodsList(getContext(), new CommWebviewHoler.DataReceivedListener() {
            @Override
            public void onReceived(String data) {
                showItems();
            }
        });
    }

    public void setControlView(View controlView) {
        mControlView = controlView;
    }

    public void closeDrawerSetting() {
        // This needs setDrawerLayout to have been called first. Gravity.END is the right side in
        // left-to-right layouts.
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    public VerticalFlowMenuView getmMenu() {
        return mMenu;
    }

    private void showItems() {
        mItems.clear();
        TodaysViewData data = TodaysViewDataManager.getInstance(getContext()).getItemList();
        if (data != null && data.getItem_list() != null) {
            mItems.addAll(data.getItem_list());
        }
        // notifyDataSetChanged runs after mItems is refilled so the list redraws with the new
        // rows. Empty data swaps the list for the no-item text.
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(mItems.isEmpty() ? GONE : VISIBLE);
        mNoItemText.setVisibility(mItems.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility counts, not an ancestor's. Visible here makes the
        // control view INVISIBLE, which keeps its space; hidden makes it VISIBLE. The null check
        // covers calls made before setControlView.
        if (changedView == this && mControlView != null) {
            mControlView.setVisibility(visibility == VISIBLE ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The goods code is appended as an encoded goodscode query parameter after the site URL
        // and the Goods.aspx path.
        Uri.Builder ub = Uri.parse(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Goods/Goods.aspx").buildUpon();
        ub.appendQueryParameter("goodscode", mItems.get(position).getGd_no());
        Intent intent = new Intent(getContext(), StyleWebActivity.class);
        intent.putExtra("url", ub.build().toString());
        getContext().startActivity(intent);
        // The drawer closes right after the goods page activity is started.
        closeDrawerSetting();
    }

    private class TodaysAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TodaysViewData.TodaysViewItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in code: a 64 dp square image, then a price text, with 8 dp padding.
            // Reused rows keep that shape, so their children are found at indexes 0 and 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int padding = QstyleUtils.dipToPx(getContext(), 8);
                int size = QstyleUtils.dipToPx(getContext(), 64);
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView price = new TextView(getContext());
                price.setPadding(padding, 0, 0, 0);
                price.setTextColor(Color.parseColor("#303030"));
                row.addView(price);
            }
            TodaysViewData.TodaysViewItem item = getItem(position);
            // Image and price are set on every call, for new and reused rows alike, so a reused
            // row shows only the current item.
            CommApplication.getUniversalImageLoader().displayImage(item.getGd_image(), (ImageView) row.getChildAt(0), CommApplication.getUniversalDisplayImageOptions());
            ((TextView) row.getChildAt(1)).setText(PriceUtils.getCurrencyPrice(getContext(), item.getSell_price()));
            return row;
        }
    }
}
