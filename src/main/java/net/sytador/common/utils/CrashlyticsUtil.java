package net.sytador.common.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * crashlytics 전용 유틸
 */
public class CrashlyticsUtil {

    /* Crashlytics 초기화 및 로그인 상태의 아이디값으로 설정 */
    public static void initCrashlytics(Context con) {
        // Fabric is set up first, because the Crashlytics calls below depend on it.
        Fabric.with(con, new Crashlytics());
        try {
            // The user identifier is set only when logged in; a failure reading preferences is
            // printed, and Fabric stays initialized.
            if (PreferenceLoginManager.getInstance(con).isLogin())
                Crashlytics.setUserIdentifier(PreferenceLoginManager.getInstance(con).getLoginInfoValue().getUserEmail());
            Crashlytics.setString("Developer_on", String.valueOf(PreferenceManager.getInstance(con).isDeveloperMode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 로그인시 받은 json결과 핸들링 에러 리포팅용
     *
     * @param json        로그인시 받은 json
     * @param errorString error message..
     */
    public static void leftLoginJsonError(String json, String errorString) {
        try {
            // The json is attached as a custom key before the exception is logged, so the report
            // carries it.
            Crashlytics.setString("User_json", json);
            // The exception is thrown and caught at once so that it has a stack trace pointing
            // here.
            throw new Exception(errorString);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * 큐텐 서버의 api 호출 에러를 로깅하기 위한 기능
     *
     * @param api - 에러를 가져올 api
     */
    public static void leftApiExceptionLog(String api) {
        final String serviceName = "Qoo10 server api Error -> ";
        try {
            // Message example: api "getItem" gives "Qoo10 server api Error -> getItem".
            throw new Exception(serviceName + api);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * 로깅할 exception이 들어오면 Crashlytics로 전송.
     *
     * @param exceptionTh - error throwable 객체
     */
    private static void logException(Exception exceptionTh) {
        try {
            Crashlytics.logException(exceptionTh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
