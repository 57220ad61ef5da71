/*
 * Checks that a typed request can still deliver a notice. When the stub serves a notice body for
 * GetMyItemCount3, the listener gets a NoticeInformation instead of MyItemCountData. The notice
 * file is written only for this test and deleted in the finally block.
 */
package net.sytador.common.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;

import net.sytador.common.StubServerRule;
import net.sytador.common.jsonentity.qstyle.MyItemCountData;
import net.sytador.common.jsonentity.qstyle.NoticeInformation;
import net.sytador.common.utils.managers.VolleyRequestManager;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    @ClassRule
    public static StubServerRule stub = StubServerRule.withDataCopy();

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void answerCarryingANoticeArrivesAsNoticeInformation() throws Exception {
        File notice = new File(StubServerRule.dataDir(), "api/pm_notice.json");
        // Writing api/pm_notice.json is what makes the stub answer with this notice.
        Files.write(notice.toPath(), "{\"NoticeType\":\"Notice\",\"NoticeMessage\":\"Maintenance tonight\"}".getBytes("UTF-8"));
        try {
            final List<Object> answers = new ArrayList<Object>();
            CommJsonObject params = new CommJsonObject();
            params.insert("auth_key", "stub-user-1");
            params.insert("call_from", "MAIN");
            params.insert("last_read_date", null);
            Response.Listener<Object> listener = new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    answers.add(response);
                }
            };
            VolleyRequestManager.getVolleyRequestQueue().add(VolleyRequestManager.getInstance().createJsonRequest(
                    VolleyRequestManager.getOpenAPIFullUrl("GetMyItemCount3"), MyItemCountData.class, params, (Response.Listener<JSONObject>) (Response.Listener) listener, null));

            assertTrue(StubServerRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !answers.isEmpty();
                }
            }));
            // The listener stores every response, but only the first one is checked.
            Object answer = answers.get(0);
            assertTrue(answer instanceof NoticeInformation);
            assertEquals("Maintenance tonight", ((NoticeInformation) answer).getMessage());
        } finally {
            // Runs even when an assertion fails, so the notice file cannot affect other requests.
            notice.delete();
        }
    }
}
