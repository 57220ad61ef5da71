/*
 * Base Volley listener that routes each parsed response by its type. A NoticeInformation response
 * is passed to AppInformationManager.initAppInfo at most once a minute, and only when the context
 * is an Activity, then onPm runs; every other non-null response goes to onResult, and null
 * responses are dropped. The one-minute window is static, so it is shared by every listener
 * instance.
 */
package net.sytador.common.utils.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;

import net.sytador.common.jsonentity.qstyle.SytadorAppInformation;
import net.sytador.common.jsonentity.qstyle.NoticeInformation;

public abstract class GsonResponseListener<T> implements Response.Listener<T> {

    // 공지는 계속 뜨지 않아야함. 1분에 한 번만 뜨도록 처리.
    private static long sLastNoticeTime = 0;

    private Context mContext;

    public GsonResponseListener(Context con) {
        mContext = con;
    }

    @Override
    public void onResponse(T response) {
        if (response != null) {
            // A notice response never reaches onResult, even when it is shown.
            if (response instanceof NoticeInformation) {
                //1분에 한번 이상 Notice가 표시되지 않도록 변경.
                if (canShowNotice() && mContext instanceof Activity) {
                    // The cast requires the notice response to also be a SytadorAppInformation;
                    // isEvent false keeps the event banner out of notice handling.
                    AppInformationManager.getInstance(mContext).initAppInfo((SytadorAppInformation) response, false);
                    // The time is recorded only when a notice is shown, so skipped notices do not
                    // extend the wait.
                    sLastNoticeTime = System.currentTimeMillis();
                }

                onPm();
            } else {
                onResult(response);
            }
        }
    }

    /***
     * 1분에 한번 이상 Notice가 표시되지 않도록 설정.
     *
     * @return visibility
     */
    private boolean canShowNotice() {
        long currentTime = System.currentTimeMillis();

        long limitTime = 60 * 1000; // 1분
        if (sLastNoticeTime == 0) {
            return true;
        } else if ((currentTime - sLastNoticeTime) > limitTime) {
            return true;
        }

        return false;
    }

    public abstract void onResult(T parsingJson);

    public abstract void onPm();
}
