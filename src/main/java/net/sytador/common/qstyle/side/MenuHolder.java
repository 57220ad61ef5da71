/*
 * Shows a side-drawer row holding a grid of menu links. bindData sizes the row to its content for
 * a non-empty list, or to zero for null or empty, and installs a new SideMenuGridAdapter when the
 * list instance changes. The adapter builds one single-line TextView per link, and a tap passes
 * that link's connect URL to the abstract startWebActivity.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.SideNavigationData.SideLinkData;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.views.GridAdapterView;

public abstract class MenuHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private LinearLayout gridLayout;
    private GridAdapterView menuGrid;

    private SideMenuGridAdapter mAdapter;
    private ArrayList<SideLinkData> menuList;

    public MenuHolder(View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();

        gridLayout = (LinearLayout) itemView.findViewById(R.id.grid_layout);
        menuGrid = (GridAdapterView) itemView.findViewById(R.id.side_menu_grid);
    }

    public void bindData(ArrayList<SideLinkData> dataList) {
        // Worked out before menuList is overwritten, since afterwards the two would always be
        // equal.
        boolean isNewList = menuList != dataList;

        menuList = dataList;

        if(menuList != null && menuList.size() > 0) {
            // Restores normal size in case an earlier empty bind had collapsed the row to 0 by 0.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.requestLayout();

            // The adapter is built from the first non-empty list and again for each new list; the
            // same list keeps the grid as it is.
            if(mAdapter == null || isNewList) {
                mAdapter = new SideMenuGridAdapter(mContext, 0, menuList);
                menuGrid.setAdapter(mAdapter);
                menuGrid.setExpanded(true);
            }

        } else {
            // menuList is still replaced above. Binding a non-empty list again after an empty bind
            // therefore counts as new and rebuilds the adapter.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            itemView.requestLayout();
        }
    }

    public abstract void startWebActivity(String linkUrl);

    public class SideMenuGridAdapter extends ArrayAdapter<SideLinkData> {

        /**
         * The layout resource passed in is never inflated, because getView creates each row view
         * itself.
         */
        public SideMenuGridAdapter(Context context, int resource, List<SideLinkData> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh view is made on every call; convertView is not reused.
            TextView text = new TextView(getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, QstyleUtils.dipToPx(mContext, 34)));

            // Even positions get 17dp of left padding and odd positions 17dp of right padding, so
            // positions 0 and 1 are inset from opposite edges.
            if(position % 2 == 0) {
                text.setPadding(QstyleUtils.dipToPx(mContext, 17), 0, 0, 0);
            } else {
                text.setPadding(0, 0, QstyleUtils.dipToPx(mContext, 17), 0);
            }
            text.setBackgroundResource(R.drawable.side_menu_click_list);
            text.setTextColor(Color.parseColor("#454545"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setIncludeFontPadding(false);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setMaxLines(1);
            text.setClickable(true);
            text.setText(getItem(position).getTitle());

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the view is built, and the item is looked up again
                    // from the adapter at tap time.
                    startWebActivity(getItem(position).getConnectUrl());
                }
            });

            return text;
        }
    }
}
