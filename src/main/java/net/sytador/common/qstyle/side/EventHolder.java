/*
 * Holds a side-drawer row that stacks one EventView per link into a linear layout, and collapses
 * to zero size when its list is null or empty. Link taps are passed up through the abstract
 * startWebActivity.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.SideNavigationData.SideLinkData;

public abstract class EventHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private ArrayList<SideLinkData> eventList;
    private LinearLayout mEventLayout;
    private int listSize = 0;

    public EventHolder(View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();
        mEventLayout = (LinearLayout) itemView.findViewById(R.id.event_linear);
    }

    public void bindData(ArrayList<SideLinkData> dataList) {

        // Lists are compared by reference. Rebinding the same list instance, even after its
        // contents changed, skips all work, and a first call with null also does nothing.
        if (eventList != dataList) {
            eventList = dataList;
            if (eventList != null && eventList.size() > 0) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.requestLayout();
                listSize = eventList.size();
                initEventLienar();
            } else {
                // Zero width and height hide the row without removing it from the adapter.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                itemView.requestLayout();
            }
        }
    }

    private void initEventLienar() {
        // Old views are dropped so a new list replaces the previous one rather than adding to it.
        mEventLayout.removeAllViews();
        // Counts the views added so far. Only the item at listSize - 1 gets true, so for three
        // links the flags are false, false, true.
        int lastNumber = 0;

        for (SideLinkData item : eventList) {
            EventView eventView = new EventView(mContext) {
                @Override
                public void startWebActivity(String linkUrl) {
                    EventHolder.this.startWebActivity(linkUrl);
                }
            };
            if (lastNumber == (listSize - 1)) {
                eventView.bindData(item, true);
            } else {
                eventView.bindData(item, false);
            }
            mEventLayout.addView(eventView);

            lastNumber++;
        }
    }

    public abstract void startWebActivity(String linkUrl);
}
