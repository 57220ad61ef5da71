/*
 * Builds a header bar from a layout holding a title, a back button, a right button and a guide
 * button that starts hidden. Title and right-button taps go through the one onClick to the
 * HeaderButtonClickListener, if one is set, while a back tap starts StyleMainActivity inside this
 * view. The guide button opens a popup below the bar whose text comes from the strings last stored
 * by setGuideVisible, so that call must come before the first tap on the guide button.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.sytador.common.R;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.QstyleUtils;

/**
 * 하위 화면의 header navigation 버튼의 action을 정의한다.
 */
public class HeaderNavigationView extends RelativeLayout implements View.OnClickListener {

    private TextView mTitleTextView;
    private ImageButton mBackButton;
    private ImageButton mRightButton;

    private ImageButton mGuideButton;
    private PopupWindow mPopup;

    private HeaderButtonClickListener mListener;
    private RelativeLayout mHeaderLayout;

    /**
     * Guide text held for the popup; read only when the popup is first built.
     */
    private String title;
    private String contents;

    /**
     * Back taps are handled inside this view and never reach the listener.
     */
    public interface HeaderButtonClickListener {

        void titleClick();

        void doRightMenu();
    }

    public void setOnButtonClickListener(HeaderButtonClickListener listener) {
        mListener = listener;
    }

    public HeaderNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.qstyle_header_layout, this, true);

        mTitleTextView = (TextView) findViewById(R.id.title_textview);
        mHeaderLayout = (RelativeLayout) findViewById(R.id.header_layout);

        mRightButton = (ImageButton) findViewById(R.id.right_button);
        mBackButton = (ImageButton) findViewById(R.id.back_button);

        mTitleTextView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

        mGuideButton = (ImageButton) findViewById(R.id.btn_guide);
        mGuideButton.setVisibility(GONE);
        mGuideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuidePopup();
            }
        });
    }

    /**
     * The button is shown only when isVisible is true and both strings are non-empty. A call that
     * fails this test leaves the current visibility as it is, yet still stores both strings.
     */
    public void setGuideVisible(boolean isVisible, String title, String contents) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(contents) && isVisible) {
            mGuideButton.setVisibility(VISIBLE);
        }

        this.title = title;
        this.contents = contents;
    }

    private void showGuidePopup() {
        // The popup is built once and reused, so its title and contents are the strings stored
        // when the guide button was first tapped.
        if (mPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.qstyle_view_header_guide_popup, null);

            TextView title = (TextView) contentView.findViewById(R.id.text_title);
            TextView contents = (TextView) contentView.findViewById(R.id.text_contents);
            ImageView close = (ImageView) contentView.findViewById(R.id.btn_close);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            // The local TextView named title shadows the field, so this.title is needed to read
            // the stored string.
            title.setText(this.title);
            contents.setText(this.contents);

            mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopup.setTouchable(true);
            mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
            // A background drawable is set because on older platform versions a PopupWindow
            // without one does not dismiss on outside touches.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        // The popup is anchored under this view at its left edge and pushed 10 dp lower, converted
        // to pixels for the device density.
        mPopup.showAsDropDown(this, 0, QstyleUtils.dipToPx(getContext(), 10.0f));
    }


    public void setTitleTextView(String title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; any other view that uses this listener does nothing.
        if (v == mTitleTextView) {
            titleClick();
        } else if (v == mBackButton) {
            goBack();
        } else if (v == mRightButton) {
            doRightMenu();
        }
    }

    private void titleClick() {
        if (mListener != null) {
            mListener.titleClick();
        }
    }

    private void doRightMenu() {
        if (mListener != null) {
            mListener.doRightMenu();
        }
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }

    private void goBack() {
        Intent mainIntent = new Intent(getContext(), StyleMainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing StyleMainActivity in the task has every
        // activity above it closed and gets the intent through onNewIntent rather than being
        // created again.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(mainIntent);
    }

    public ImageButton getmRightButton() {
        return mRightButton;
    }

    public TextView getmTitleTextView() {
        return mTitleTextView;
    }
}
