/*
 * Fetches the app's status record from the server and acts on it with a notice dialog, an exit
 * prompt, a redirect, an update prompt or a floating event banner. One shared instance holds the
 * current screen's context, which getInstance swaps in, together with the window manager and alert
 * view that showSystemDialog adds straight to that screen's window. requestAppInfoData skips the
 * call if a response arrived less than five minutes ago, sends it through the Volley queue and
 * passes the parsed result to initAppInfo. setEventView must be called first for event banners or
 * the network-error fallback to have any effect.
 */
package net.sytador.common.utils.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.SytadorAppInformation;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.qstyle.main.floatingevent.FloatingEventInfoData;
import net.sytador.common.qstyle.main.floatingevent.FloatingEventView;
import net.sytador.common.utils.CommApplicationUtils;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.dialog.QstyleAlertDialogHelper;
import net.sytador.common.utils.dialog.QstyleDialogConfiguration;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.common.utils.managers.VolleyRequestManager;

import org.json.JSONObject;

public class AppInformationManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppInformationManager sInstance;

    /**
     * Cleared at the start of every requestAppInfoData call, whether or not a request is actually
     * sent.
     */
    public static boolean isBackgroundState = false;

    /**
     * Static and set only when a response reaches onResult, so a failed request leaves the next
     * call free to try again; 0 means no response has arrived yet.
     */
    private static long sLastRequestedTime = 0;
    private final int REQUEST_TIME_LIMIT_MS = 5 * 60 * 1000; //5분.

    private WindowManager mWindowManager;
    private View mContentsView;
    /**
     * True while mContentsView is attached to mWindowManager; it tells showSystemDialog to remove
     * the view before adding it again.
     */
    private boolean mIsAlertAdded;

    /**
     * May stay null; the network-error fallback and the event binding both check for that before
     * use.
     */
    private FloatingEventView eventView;

    private Context mContext;

    private AppInformationManager(Context context) {
        mContext = context;
    }

    /**
     * Each call hands on its context, so a closed screen is not kept: an alert still shown on the
     * previous screen is closed, and the next one is made for the new screen. A context that is
     * not an Activity means showSystemDialog never shows anything.
     */
    public static AppInformationManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppInformationManager.class) {
                if (sInstance == null) {
                    sInstance = new AppInformationManager(context);
                }
            }
        }

        if (sInstance.mContext != context) {
            // The old alert is removed only while its view is still attached to a window, so a
            // view that has already lost its window is not passed to removeView.
            if (sInstance.mIsAlertAdded && sInstance.mContentsView.getWindowToken() != null) {
                sInstance.dismissDialog();
            }
            sInstance.mContext = context;
            // Cleared so the next showSystemDialog fetches a window manager and inflates a fresh
            // view from the new context instead of reusing ones tied to the old screen.
            sInstance.mWindowManager = null;
            sInstance.mContentsView = null;
            sInstance.mIsAlertAdded = false;
        }
        return sInstance;
    }

    /**
     * 시스템에 추가한 Dialog View를 닫음.
     */
    private void dismissDialog() {
        // Leaves mIsAlertAdded unchanged when either part is null, which happens right after a
        // context swap.
        if (mWindowManager != null && mContentsView != null) {
            mWindowManager.removeView(mContentsView);
            mIsAlertAdded = false;
        }
    }

    /**
     * Does nothing unless the held context is an Activity, because the alert is added as a
     * TYPE_APPLICATION window on that screen.
     */
    private void showSystemDialog(String message, View.OnClickListener okayListener) {
        if (mContext != null) {
            if (mContext instanceof Activity) {
                //SystemAlert 생성.
                if (mWindowManager == null) {
                    // Fetched lazily and kept until getInstance swaps the context.
                    mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                }

                WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                param.gravity = Gravity.CENTER;
                param.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                param.width = WindowManager.LayoutParams.WRAP_CONTENT;
                param.height = WindowManager.LayoutParams.WRAP_CONTENT;
                param.alpha = 1.0f;
                param.packageName = mContext.getPackageName();
                param.buttonBrightness = 1.0f;
                param.windowAnimations = android.R.style.Animation_Dialog;

                //AlertView가 없는 경우에만 inflate. 한번 inflate되면 재사용.
                //AlertView가 이미 추가된 경우라면 dismissDialog 처리한 후, 다시 추가함.
                if (mContentsView == null) {
                    mContentsView = View.inflate(mContext, R.layout.view_system_alert, null);
                } else {
                    if (mIsAlertAdded) {
                        // The same view cannot be added to a window manager twice, so a
                        // still-shown alert is removed first and the view is then re-added with
                        // the new text and listener.
                        dismissDialog();
                    }
                }

                TextView contentsText = (TextView) mContentsView.findViewById(R.id.tv_contentText);
                contentsText.setText(message);

                Button okayButton = (Button) mContentsView.findViewById(R.id.btn_okay);
                okayButton.setOnClickListener(okayListener);

                // The okay listener decides whether the alert closes; the Exit listener in
                // initAppInfo never calls dismissDialog.
                mWindowManager.addView(mContentsView, param);
                mIsAlertAdded = true;
            }
        }
    }

    /**
     * APP 업데이트 정보 요청.
     *
     * @param isEventShow 이벤트 표시 여부.
     */
    public void requestAppInfoData(final boolean isEventShow) {
        // 백그라운드 세팅 초기화.
        isBackgroundState = false;

        // When the last response is still recent, nothing is sent and no callback runs, so the
        // event view gets no data from this call.
        if (isNeedToRequest()) {
            String openApiURL = VolleyRequestManager.getOpenAPIFullUrl("GetShoppingAppInformation");
            PreferenceLoginManager preferenceLoginManager = PreferenceLoginManager.getInstance(mContext);

            CommJsonObject jObject = new CommJsonObject();
            // The body carries the app code and the stored login key value.
            jObject.insert("app_code", CommApplication.sApplicationInfo.getSytadorAppCode());
            jObject.insert("key_value", preferenceLoginManager.getLoginKeyValue());

            // The raw-type double cast is needed because createJsonRequest takes a JSONObject
            // listener while this one is typed for SytadorAppInformation.
            GsonRequest request = VolleyRequestManager.getInstance().createJsonRequest(openApiURL, SytadorAppInformation.class, jObject, (Response.Listener<JSONObject>) (Response.Listener) new GsonResponseListener<SytadorAppInformation>(mContext) {
                // Left empty, so a response routed to onPm by the base listener neither records
                // the request time nor reaches initAppInfo from here.
                @Override
                public void onPm() {

                }

                @Override
                public void onResult(SytadorAppInformation appInfo) {
                    // The time is recorded before the null check, so even an empty result starts
                    // the five-minute wait.
                    sLastRequestedTime = System.currentTimeMillis();

                    if (appInfo != null) {
                        initAppInfo(appInfo, isEventShow);
                    }
                }
            }, new CommNetWorkErrorListener() {
                @Override
                public void onNetworkError(VolleyError error) {
                    // On a network error the event view loads its own event data instead of the
                    // server-supplied event.
                    if (eventView != null) {
                        eventView.loadEventInfo();
                    }
                }
            });

            // Tagging with this instance lets the Volley queue cancel the request by tag.
            request.setTag(this);
            VolleyRequestManager.getVolleyRequestQueue().add(request);
        }
    }

    /**
     * 앱의 version check. notice 체크.
     *
     * @param isEvent 이벤트 배너 노출 여부
     * @param appInfo 서버에서 받은 어플리케이션 상태 정보.
     */
    public void initAppInfo(final SytadorAppInformation appInfo, boolean isEvent) {

        // The cache is cleared before any other branch runs, whatever the message or type.
        if (appInfo.isResetCache()) {
            QstyleUtils.clearApplicationCache(mContext);
        }

        final String message = appInfo.getMessage();
        final String nextUrl = appInfo.getUrl();
        String type = appInfo.getType();

        //공지사항 체크
        if (!TextUtils.isEmpty(message)) {
            //공지사항 타입 확인.
            if (!TextUtils.isEmpty(type)) {
                // Any type other than Exit, compared ignoring case, is treated as a plain notice.
                if (type.equalsIgnoreCase("Exit")) {
                    //앱 종료 메시지.

                    //확인 버튼.
                    showSystemDialog(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // URL체크해서 스키마가 유효하면 넥스트액션 체크.

                            if (!TextUtils.isEmpty(nextUrl)) {
                                // Only non-http URLs are launched here, because the process is
                                // killed right after and an in-app web page would not survive it.
                                if (isScheme(nextUrl)) {
                                    // nextAction이동
                                    startNextAction(nextUrl);
                                }
                            }

                            // 메인 액티비티가 있으면, 종료.
                            if (StyleMainActivity.con != null) {
                                // The process is ended only if the main activity's static
                                // reference is set; otherwise the alert just stays open.
                                CommApplicationUtils.requestKillProcess((Activity) StyleMainActivity.con);
                            }
                        }
                    });
                } else {
                    //일반 메시지 - 확인 버튼 클릭시 nextAction이동.
                    if (!TextUtils.isEmpty(nextUrl)) {
                        //확인 버튼.
                        showSystemDialog(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 다이얼로그 닫기
                                dismissDialog();

                                // nextAction이동.
                                startNextAction(nextUrl);
                            }
                        });
                    } else {
                        //nextAction이 비어있으면 Alert Dialog만 표시 확인 버튼 누르면 닫힘
                        showSystemDialog(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 다이얼로그 닫기
                                dismissDialog();
                            }
                        });
                    }
                }
            }
        } else {
            //Update Check 시작.

            //nextUrl이 있으면 해당 URL로 이동.
            if (!TextUtils.isEmpty(nextUrl)) {
                // A redirect URL without a message replaces the version check and event banner
                // entirely.
                startNextAction(nextUrl);
            } else {
                //버전 체크 요청.
                try {
                    // Any failure while comparing versions, such as a non-numeric part or a
                    // missing package, is logged and the event step below still runs.
                    checkAppVersion(appInfo.getVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With isEvent false, as in the notice path of GsonResponseListener, the event
                // banner is left alone.
                if (isEvent) {
                    // default로 표시되는 이벤트.
                    FloatingEventInfoData data = appInfo.getEventInfo();
                    if (data != null) {
                        if (eventView != null) {
                            eventView.bindAPIEvent(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * nexturl을 이용한 작업 수행.
     *
     * @param nextUrl 다음 작업과 관계된 URL.
     */
    private void startNextAction(String nextUrl) {
        // Anything starting with "http", https included, opens inside StyleWebActivity; every
        // other string is handed to the system as an ACTION_VIEW URI.
        if (nextUrl.startsWith("http")) {
            Intent intent = new Intent(mContext, StyleWebActivity.class);
            intent.putExtra("url", nextUrl);
            mContext.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl));
                // New-task flag lets the external handler start even when the held context is not
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle the URI, the error is logged and nothing else
                // happens.
                e.printStackTrace();
            }
        }
    }

    /***
     * 최신 정보 요청 간격을 체크해서 리퀘스트 해야하는지 검사
     *
     * @return true이면 요청
     */
    private boolean isNeedToRequest() {

        long currentTimeMs = System.currentTimeMillis();
        // Returns true on the first call, when no response has yet been recorded.
        if (sLastRequestedTime == 0) {
            return true;
        } else if ((int) (currentTimeMs - sLastRequestedTime) > REQUEST_TIME_LIMIT_MS) {
            return true;
        }

        return false;
    }

    private boolean isScheme(String nextUrl) {
        // Treats every string not starting with "http" as a custom scheme, including a bare path.
        return !nextUrl.startsWith("http");
    }

    private void checkAppVersion(String strLastAppVersion) throws Exception {
        PreferenceManager pm = PreferenceManager.getInstance(mContext);
        // The server's latest version is stored before the comparison, whether or not an update
        // turns out to be needed.
        pm.setLatestVersion(strLastAppVersion);

        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        String strClientAppVersion = info.versionName;
        // The parts are compared as numbers from the left up to the first that differs, so "3.10"
        // is newer than "3.6.0"; a missing part counts as 0. Non-numeric text throws, and the
        // caller catches it.
        String[] lastParts = strLastAppVersion.split("\\.");
        String[] clientParts = strClientAppVersion.split("\\.");
        int lastAppVersion = 0;
        int clientAppVersion = 0;
        // Example: latest "2.1" against client "2.1.0" compares 2 with 2, 1 with 1, then 0 for the
        // missing part with 0, so no update dialog is shown.
        for (int i = 0; i < Math.max(lastParts.length, clientParts.length) && lastAppVersion == clientAppVersion; i++) {
            lastAppVersion = i < lastParts.length ? Integer.valueOf(lastParts[i]) : 0;
            clientAppVersion = i < clientParts.length ? Integer.valueOf(clientParts[i]) : 0;
        }

        // Only an older client triggers the prompt; a client ahead of the server's version shows
        // nothing.
        if (clientAppVersion < lastAppVersion) {
            //업데이트 버전이 있다.

            //업데이트 메시지 표시
            QstyleDialogConfiguration config = new QstyleDialogConfiguration();
            config.con = mContext;
            config.title = 0;
            config.message = R.string.home_version_release_new_version;
            config.leftButtonTitle = R.string.home_version_go_update;
            config.rightButtonTitle = R.string.home_version_no_update;
            config.leftButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The left button opens the store page for this app's own package name.
                    QstyleUtils.movePlayStoreForQShoppingAppDownload(mContext, mContext.getPackageName());
                }
            };

            // The right button gets no listener, so choosing it does nothing beyond what the
            // dialog helper does by default.
            config.rightButtonListener = null;
            config.cancelable = false;
            QstyleAlertDialogHelper.showQstyleDialog(config);
        }
    }

    public void setEventView(FloatingEventView eventView) {
        // Replaces any earlier view; passing null turns off the event binding and the
        // network-error fallback.
        this.eventView = eventView;
    }
}
