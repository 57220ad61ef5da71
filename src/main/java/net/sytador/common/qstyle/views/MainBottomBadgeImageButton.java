/*
 * Bottom-tab button inflated from view_badge_button: an image plus a count badge read from
 * preferences. The badge shows either the Qpost message count via setBadgeCount or the cart count
 * via setCartBadgeCount. A click anywhere on the button reaches onClick, which passes the tab
 * number string set by setTabNumber to the registered OnTabClickListener.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Bottom tab button: an image with a count badge. A click reports the tab number.
 */
public class MainBottomBadgeImageButton extends FrameLayout implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mBadgeText;
    /**
     * The tab number is passed unchanged to the listener and stays null until setTabNumber is
     * called.
     */
    private String mTabNumber;
    private OnTabClickListener mTabClickListener;

    public MainBottomBadgeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_badge_button, this, true);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mBadgeText = (TextView) findViewById(R.id.count_text);
        setOnClickListener(this);
    }

    public void setTabNumber(String tabNumber) {
        mTabNumber = tabNumber;
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    /** Qpost (Qbox) message count. */
    public void setBadgeCount() {
        // The stored count is read on each call, so the badge changes only when one of these
        // setters runs again.
        showBadge(PreferenceManager.getInstance(getContext()).getQpostMessageCount());
    }

    public void setCartBadgeCount() {
        showBadge(PreferenceManager.getInstance(getContext()).getCurrentCartCount());
    }

    private void showBadge(int count) {
        // A count of zero or less hides the badge. A positive count is shown as formatted by
        // QstyleUtils.getBadgeCount.
        if (count > 0) {
            mBadgeText.setText(QstyleUtils.getBadgeCount(count));
            mBadgeText.setVisibility(View.VISIBLE);
        } else {
            mBadgeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click does nothing.
        if (mTabClickListener != null) {
            mTabClickListener.onClick(mTabNumber);
        }
    }

    public interface OnTabClickListener {
        void onClick(String tag);
    }
}
