/*
 * Hosts a floating pager of event pages with a close button and a bold "n / total" counter, and
 * lets it toggle between full size and a shrunk state scaled to 30% and moved down. showPopup
 * binds a list and its version, and builds a new adapter only on the first call or when the
 * version changes. The adapter gets this view as its click listener, so page taps and the close
 * button both arrive in onClick. onClick and showPopup decide the direction of initZoomAnimation
 * from isZoomOutMode, which that method also updates.
 */
package net.sytador.common.qstyle.main.floatingevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Locale;

import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;

public class ContentsCoinPager extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private NonScrollablePager mEventPager;
    private FloatingAdapter mAdapter;
    private ImageButton mEventViewIconCloseBtn;
    private TextView mCountNavi;
    private RelativeLayout mLayout;

    /**
     * True while the pager is shrunk; initZoomAnimation sets it, and onClick and showPopup read it
     * to pick the next zoom direction.
     */
    private boolean isZoomOutMode = false;
    /**
     * Y offset of the shrunk state, computed on the first zoom-out that finds it 0 and reused
     * after that.
     */
    private float mSmallTransY;

    /**
     * Version of the list last shown; a different version makes showPopup build a new adapter.
     */
    private String currentVersion = "";


    public ContentsCoinPager(Context context) {
        super(context);

        init();

    }

    public ContentsCoinPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    private void init() {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        mInflater.inflate(R.layout.view_floating_pager_coin, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.event_layout);

        mEventPager = (NonScrollablePager) findViewById(R.id.event_view_pager);

        mEventPager.setAutoHeight(false);

        mEventViewIconCloseBtn = (ImageButton) findViewById(R.id.eventview_close_btn);
        mEventViewIconCloseBtn.setOnClickListener(this);

        mCountNavi = (TextView) findViewById(R.id.count_navi);

        mEventPager.addOnPageChangeListener(this);
    }

    public void showPopup(List<FloatingEventInfoData> list, String contentsVersion) {

        // Compared before currentVersion is overwritten below.
        boolean versionChanged = (!currentVersion.equals(contentsVersion));

        // A null or empty list changes nothing, not even the visibility or the stored version.
        if (list != null && list.size() > 0) {
            setVisibility(View.VISIBLE);

            currentVersion = contentsVersion;
            final int size = list.size();

            if (mAdapter == null || versionChanged) {
                // Passing this view as the listener routes page taps to onClick.
                mAdapter = new FloatingAdapter(getContext(), list, this);
                mEventPager.setAdapter(mAdapter);
            }

            // New content that arrives while the pager is shrunk brings it back to full size.
            if (versionChanged && isZoomOutMode) {
                initZoomAnimation(true);
            }

            // The start item comes from the pager's getRandomNum after the pager is given the list
            // size; both calls run on every showPopup, even when the adapter is kept.
            mEventPager.setFirstBindCurrentItem(size);
            mEventPager.setCurrentItem(mEventPager.getRandomNum(), false);

        }
    }

    @Override
    public void onClick(View v) {
        // The close button toggles: it shrinks the pager at full size and restores it when shrunk.
        if (v == mEventViewIconCloseBtn) {
            initZoomAnimation(isZoomOutMode);

        } else {
            // A page tap while shrunk only restores full size; at full size it opens the tag's URL
            // in StyleWebActivity and shrinks the pager 300 ms later.
            if (isZoomOutMode) {
                initZoomAnimation(true);

            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initZoomAnimation(false);
                    }
                }, 300);

                if (v.getTag() != null && v.getTag() instanceof String) {
                    String url = (String) v.getTag();

                    Intent webIntent = new Intent(getContext(), StyleWebActivity.class);
                    webIntent.putExtra("url", url);
                    getContext().startActivity(webIntent);
                }
            }
        }
    }

    private void initZoomAnimation(boolean isZoomIn) {
        final float PivotXRate = 0.95f; // ratio of the pager width used as pivot X
        final float transY;
        final float beforeSize;
        final float afterSize;
        final long duration = 200;

        if (isZoomIn) {
            mEventViewIconCloseBtn.setVisibility(View.VISIBLE);
            isZoomOutMode = false;

            beforeSize = 0.3f;
            afterSize = 1f;
            transY = 0;
        } else {
            mEventViewIconCloseBtn.setVisibility(View.GONE);
            isZoomOutMode = true;

            beforeSize = 1f;
            afterSize = 0.3f;
            // Example: a bottom of 1800 px and a layout height of 1000 px give 1800 - 900 = 900,
            // so the shrunk layout moves down 900 px.
            if (mSmallTransY == 0) {
                float height = mLayout.getMeasuredHeight();
                mSmallTransY = getBottom() - (height * 0.9f);
            }
            transY = mSmallTransY;
        }

        // The counter shows only at full size and only when there is more than one page.
        if (mAdapter != null && mAdapter.getCount() > 1 && isZoomIn) {
            mCountNavi.setVisibility(View.VISIBLE);
        } else {
            mCountNavi.setVisibility(View.GONE);
        }

        // Swiping is off while the pager is shrunk.
        mEventPager.setPagingEnabled(isZoomIn);

        // setPivotY takes pixels, so scaling keeps a point near the top edge fixed at 95% of the
        // pager width.
        mLayout.setPivotX(mEventPager.getMeasuredWidth() * PivotXRate);
        mLayout.setPivotY(0.5f);


        // Translation starts from the current offset, while both scales start from the fixed
        // beforeSize.
        ObjectAnimator ani_TransY = ObjectAnimator.ofFloat(mLayout, "translationY", mLayout.getTranslationY(), transY);
        ObjectAnimator ani_ScaleX = ObjectAnimator.ofFloat(mLayout, "scaleX", beforeSize, afterSize);
        ObjectAnimator ani_ScaleY = ObjectAnimator.ofFloat(mLayout, "scaleY", beforeSize, afterSize);

        ani_TransY.setDuration(duration);
        ani_ScaleX.setDuration(duration);
        ani_ScaleY.setDuration(duration);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(ani_TransY, ani_ScaleX, ani_ScaleY);
        animSetXY.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        if (mAdapter != null) {
            // Reads the pager's current item rather than the position argument; for example, item
            // 2 of 5 pages shows a bold "3" followed by " / 5".
            String currentPosition = Integer.toString(mEventPager.getCurrentItem() + 1);

            SpannableString curPositionSp = new SpannableString(currentPosition);
            curPositionSp.setSpan(new StyleSpan(Typeface.BOLD), 0, curPositionSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mCountNavi.setText(curPositionSp);

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            String visibleText = String.format(Locale.ENGLISH, " / %d", mAdapter.getPageCount());

            mCountNavi.append(visibleText);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
