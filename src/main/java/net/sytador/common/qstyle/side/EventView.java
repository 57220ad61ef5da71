/*
 * Abstract side-drawer row that inflates side_event_list_view into itself. bindData shows a link's
 * title, hides the divider on the last row, and sends the link's connect URL to the subclass's
 * startWebActivity on a tap.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.SideNavigationData.SideLinkData;

/**
 * One event row of the side drawer: its title opens the event's URL. The last row has no divider.
 */
public abstract class EventView extends LinearLayout {
    private TextView mTitleText;
    private View mDivider;

    public EventView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.side_event_list_view, this, true);
        mTitleText = (TextView) findViewById(R.id.event_text);
        mDivider = findViewById(R.id.divider);
    }

    /**
     * Each call replaces the click listener, so a reused row opens only the URL of the latest item
     * bound.
     */
    public void bindData(final SideLinkData item, boolean isLast) {
        mTitleText.setText(item.getTitle());
        mDivider.setVisibility(isLast ? GONE : VISIBLE);
        mTitleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebActivity(item.getConnectUrl());
            }
        });
    }

    /**
     * Subclasses decide how the URL is opened.
     */
    public abstract void startWebActivity(String linkUrl);
}
