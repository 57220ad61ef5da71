/*
 * Builds the main screen header from a layout holding a side button, a logo, a title, a search
 * button and a search bar. Taps on these views go through onClick to one OnMenuClickListener, with
 * the search button and the search bar both mapping to onSearchClicked; with no listener set, taps
 * do nothing. setBarType switches the header between a titled mode with a search button for three
 * tabs and a search-bar mode for the rest. The view registers on the event bus in init and after
 * each attach, and unregisters on detach.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.utils.EventBusUtils.QstyleEventObj;
import net.sytador.qlibrary.eventbus.EventBus;

public class MainHeaderView extends RelativeLayout implements View.OnClickListener {

    private TextView mTitleTextView;
    private ImageView mSdieButton;
    private ImageView mLogoButton;
    private ImageButton mSearchButton;
    private RelativeLayout mSearchLayout;

    private OnMenuClickListener mMenuClickListener;

    /**
     * The listener is checked once up front, then the tapped view is matched by identity.
     */
    @Override
    public void onClick(View v) {
        if (mMenuClickListener != null) {
            if (v == mSdieButton) {
                mMenuClickListener.onSideMenuClicked();
            } else if (v == mLogoButton) {
                mMenuClickListener.onLogoClicked();
            } else if (v == mSearchButton || v == mSearchLayout) {
                mMenuClickListener.onSearchClicked();
            }
        }
    }

    public interface OnMenuClickListener {
        public void onSideMenuClicked();

        public void onSearchClicked();

        public void onLogoClicked();
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * The logo is always shown and the search bar hidden first. BRAND, CURATION and STORE then
     * show the title and the search button, each with its own string, BRAND using the auction
     * string. Any other value, null included, hides both and shows the search bar. Example:
     * CURATION sets the title to main_category_curation.
     */
    public void setBarType(CategoryBar.TabIndex t) {
        mLogoButton.setVisibility(VISIBLE);
        mSearchLayout.setVisibility(GONE);
        if (t == CategoryBar.TabIndex.BRAND) {
            mTitleTextView.setVisibility(VISIBLE);
            mSearchButton.setVisibility(VISIBLE);
            mTitleTextView.setText(getContext().getText(R.string.auction));
        } else if (t == CategoryBar.TabIndex.CURATION) {
            mTitleTextView.setVisibility(VISIBLE);
            mSearchButton.setVisibility(VISIBLE);
            mTitleTextView.setText(getContext().getText(R.string.main_category_curation));
        } else if (t == CategoryBar.TabIndex.STORE) {
            mTitleTextView.setVisibility(VISIBLE);
            mSearchButton.setVisibility(VISIBLE);
            mTitleTextView.setText(getContext().getText(R.string.main_category_store));
        } else {
            mTitleTextView.setVisibility(GONE);
            mLogoButton.setVisibility(VISIBLE);
            mSearchButton.setVisibility(GONE);
            mSearchLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * A disabled logo no longer delivers taps, so onLogoClicked is not called while it is off.
     */
    public void setHomeEnable(boolean enabled) {
        if (mLogoButton != null) {
            mLogoButton.setEnabled(enabled);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes every tap a no-op.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    /**
     * Registers with the event bus on construction so onEvent receives events; the registration
     * follows attach and detach from then on.
     */
    private void init() {
        EventBus.getDefault().register(this);

        // Inflating with this view as root and attach set to true puts the layout's views inside
        // this header, so the findViewById calls below search them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_view_header, this, true);

        mTitleTextView = (TextView) findViewById(R.id.textTitle);

        mSdieButton = (ImageView) findViewById(R.id.btnSide);
        mLogoButton = (ImageView) findViewById(R.id.btnHomeQ);
        mSearchButton = (ImageButton) findViewById(R.id.search_text);
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        mSdieButton.setOnClickListener(this);
        mLogoButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mTitleTextView.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
    }

    private void startWebActivity(String url) {
        Intent webIntent = new Intent(getContext(), StyleWebActivity.class);
        webIntent.putExtra("url", url);
        getContext().startActivity(webIntent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view taken off its screen gets no more events, and the bus no longer keeps it.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEvent(final QstyleEventObj obj) {
        if (obj.getmEventMethodName().equals("event_action_cart_badge_change")) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
