/*
 * Renders the drawer's profile header. setLoginState reads the stored auth key and login info to
 * show either the user's picture and name or a sign-in prompt. Taps on the picture, name, sign-in
 * text or settings icon all call moveNext first, then open the Qbox screen, the login web page or
 * the settings screen. The web and settings launches run 200 ms later and then call the abstract
 * startActivity(true). Profile pictures load through the app's Universal Image Loader and are
 * drawn with rounded corners.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.LoginInfoData;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.QboxActivity;
import net.sytador.common.qstyle.activitys.StyleSettingActivity;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * Subclasses supply moveNext, run at the start of every handled click, and startActivity, told
 * after each delayed launch.
 */
public abstract class ProfileView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mRootLayout;
    private ImageView mProfileImageView;
    private ImageView settingBtn;
    private TextView mNameText;
    private TextView mSignInText;

    public abstract void moveNext();

    public ProfileView(Context context) {
        super(context);
        init();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_side_profile, this, true);
        mRootLayout = (RelativeLayout) findViewById(R.id.profile_root_layout);
        mProfileImageView = (ImageView) findViewById(R.id.profile_image);
        settingBtn = (ImageView) findViewById(R.id.setting_btn);
        mSignInText = (TextView) findViewById(R.id.sign_in_text);
        mNameText = (TextView) findViewById(R.id.penname_text);
        mProfileImageView.setOnClickListener(this);
        mSignInText.setOnClickListener(this);
        mNameText.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        // The root gets its own empty listener, so taps on blank parts of the header stop here
        // instead of falling through to views underneath.
        mRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    @Override
    public void onClick(View v) {
        moveNext();
        // Login info is read at tap time, so a login stored after the last setLoginState call
        // still sends a picture or name tap to Qbox.
        LoginInfoData infoData = PreferenceLoginManager.getInstance(getContext()).getLoginInfoValue();
        if (v == mProfileImageView || v == mNameText) {
            // Only the stored login info is checked here, not the auth key that setLoginState also
            // requires.
            if (infoData != null) {
                // This path starts the activity at once and does not call startActivity(true),
                // unlike the delayed paths.
                Intent intent = new Intent(getContext(), QboxActivity.class);
                getContext().startActivity(intent);
            } else {
                // new Handler() posts to the looper of the thread handling the click, the main
                // thread for view events, so the launch runs there 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String openUrl = CommApplication.sApplicationInfo.getSiteSSLUrl() + "/gmkt.inc/Mobile/Login/Login.aspx?ReturnUrl=close&noback=Y";
                        startWebActivity(openUrl);
                    }
                }, 200);
            }

        } else if (v == mSignInText) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String openUrl = CommApplication.sApplicationInfo.getSiteSSLUrl() + "/gmkt.inc/Mobile/Login/Login.aspx?ReturnUrl=close&noback=Y";
                    startWebActivity(openUrl);
                }
            }, 200);
        } else if (v == settingBtn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), StyleSettingActivity.class);
                    getContext().startActivity(intent);
                    // Called after the settings screen has been started, with true as in the web
                    // path.
                    startActivity(true);
                }
            }, 200);
        }
    }

    /**
     * Puts the address under the extra key "url" for the web screen, starts it, then reports
     * through startActivity(true).
     */
    private void startWebActivity(String url) {
        Intent webIntent = new Intent(getContext(), StyleWebActivity.class);
        webIntent.putExtra("url", url);
        getContext().startActivity(webIntent);
        startActivity(true);
    }

    public abstract void startActivity(boolean finish);

    public void setLoginState() {
        String auth_key = PreferenceLoginManager.getInstance(getContext()).getLoginKeyValue();
        LoginInfoData loginInfo = PreferenceLoginManager.getInstance(getContext()).getLoginInfoValue();

        //인증키 공백체크 / 로그인정보 널데이터 체크
        if (!TextUtils.isEmpty(auth_key) && loginInfo != null) {

            // The name replaces the sign-in prompt; the else branch does the reverse.
            mNameText.setVisibility(View.VISIBLE);
            mSignInText.setVisibility(View.GONE);

            LoginInfoData loginInfoData = PreferenceLoginManager.getInstance(getContext()).getLoginInfoValue();
            String imgPath = "";
            // The reviewer profile image wins when set; otherwise the plain profile path is used.
            // If both are empty, the default drawable is shown without any loading.
            if (!TextUtils.isEmpty(loginInfoData.getReviewerProfileImage())) {
                imgPath = loginInfoData.getReviewerProfileImage();
            } else {
                imgPath = loginInfoData.getProfileImgPath();
            }

            if (TextUtils.isEmpty(imgPath)) {
                mProfileImageView.setImageResource(R.drawable.side_img_pl_default);
            } else {
                // Options: a placeholder for an empty URI, the image cleared before loading,
                // caching in memory and on disk, exact scaling to the view, and RGB_565 decoding,
                // which uses half the memory per pixel of ARGB_8888.
                DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.side_img_pl_default)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                CommApplication.getUniversalImageLoader().displayImage(imgPath, mProfileImageView, displayImageOption, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A failed load falls back to the same default drawable used for an empty
                        // path.
                        mProfileImageView.setImageResource(R.drawable.side_img_pl_default);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The loaded bitmap is drawn with corners rounded by a 36dp radius and no
                        // margin.
                        Drawable roundedDrawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, QstyleUtils.dipToPx(getContext(), 36), 0);
                        mProfileImageView.setImageDrawable(roundedDrawable);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

            String userName = loginInfo.getUserName();
            // The reviewer pen name replaces the user name only when both the reviewer grade and
            // the pen name are non-empty.
            if (!TextUtils.isEmpty(loginInfo.getReviewerGrade()) && !TextUtils.isEmpty(loginInfo.getReviewerPanname())) {
                userName = loginInfo.getReviewerPanname();
            }
            mNameText.setText(userName);

        } else {
            // Logged-out state: the unchecked placeholder image and the sign-in text instead of
            // the name.
            mProfileImageView.setImageResource(R.drawable.side_img_pl_unchecked);
            mSignInText.setVisibility(View.VISIBLE);
            mNameText.setVisibility(View.GONE);

        }
    }

    private String getEarningAmount(String calEarningAmount, String earningAmount) {
        try {
            double convertEarningAmount = Double.parseDouble(calEarningAmount);
            float exchangeRate = PreferenceManager.getInstance(getContext()).getFloat("currencyExchangeRate");
            String nationCode = CommApplication.sApplicationInfo.getCurrencyCode();

            if (exchangeRate != 1 && exchangeRate != 0) {
                convertEarningAmount = PriceUtils.priceCuttingCurrency(convertEarningAmount * exchangeRate, nationCode, 2);
            }

            earningAmount = PriceUtils.getCurrencyPrice(getContext(), convertEarningAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return earningAmount;
    }

    private Spanned getCountExprestion(String title, String count) {
        String exprestionStr = "<b>" + title + "</b>&nbsp&nbsp<font color=#6a6a6a>" + count + "</font>";
        return Html.fromHtml(exprestionStr);
    }
}
