package net.sytador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemeActionControllerTest {

    /** Records each call as "method:arg|arg|...". */
    private static List<String> parse(String scheme) {
        // The callbacks fill this list while init runs, and parse returns it right after init with
        // no waiting, so the tests expect every callback to happen during init.
        final List<String> calls = new ArrayList<String>();
        new SchemeActionController() {
            public void execute(String moveType, String moveUrl) { calls.add("execute:" + moveType + "|" + moveUrl); }
            public void moveTab(String tabKey, String moveUrl) { calls.add("moveTab:" + tabKey + "|" + moveUrl); }
            public void search(String keyword) { calls.add("search:" + keyword); }
            public void searchCategory(CategoryInfoEntity c) {
                // Arrays.toString prints null slots, so the expected text also checks which
                // category code positions stay unset.
                calls.add("searchCategory:" + Arrays.toString(c.getCategoryCodes()) + "|" + c.getKeyword());
            }
            public void executeScanQR() { calls.add("scanQR"); }
            public void appLoginResult(String key, String nextUrl) { calls.add("appLogin:" + key + "|" + nextUrl); }
            public void appPay(String appPkg, String appKey, String appCode, String sdkVersion, String appSignature,
                               String callbackUri, String orderNo, String params, String sign) {
                calls.add("appPay:" + appPkg + "|" + appKey + "|" + appCode + "|" + sdkVersion + "|" + appSignature + "|"
                        + callbackUri + "|" + orderNo + "|" + params + "|" + sign);
            }
            public void kcpCardPay(Uri uri) { calls.add("kcp:" + uri); }
        }.init(scheme);
        return calls;
    }

    private static void assertCalls(String scheme, String... expected) {
        // The scheme is used as the assertion message so that a failure names its input.
        assertEquals(scheme, Arrays.asList(expected), parse(scheme));
    }

    @Test
    public void eachActionCallsItsMethod() {
        // Query values arrive percent-decoded: %3A%2F%2F becomes ://.
        assertCalls("styleh://movetab?tab=2&url=http%3A%2F%2Fm.shop.example%2Fa", "moveTab:2|http://m.shop.example/a");
        // A parameter absent from the URI reaches the callback as null, giving execute:Qbox|null.
        assertCalls("styleh://move?type=Qbox", "execute:Qbox|null");
        assertCalls("styleh://styleweb?url=http%3A%2F%2Fm.shop.example%2Fp%3Fx%3D1", "execute:null|http://m.shop.example/p?x=1");
        assertCalls("styleh://searchtotal?keyword=red%20shoes", "search:red shoes");
        // groupCode and gdmcCode fill the first and third of four code slots; the other two stay
        // null.
        assertCalls("styleh://searchcategory?groupCode=5&gdmcCode=300&keyword=bag",
                "searchCategory:[5, null, 300, null]|bag");
        // Scheme and host match regardless of case.
        assertCalls("STYLEH://ScanQR", "scanQR");
        assertCalls("styleh://applogin?key=K1&nextUrl=http%3A%2F%2Fm.shop.example%2Fn", "appLogin:K1|http://m.shop.example/n");
        assertCalls("styleh://apppay?appPkg=p&appKey=k&appCode=c&sdkVersion=1&appSignature=s&callbackUri=cb&orderNo=9"
                + "&params=a%3D1%26b%3D2&sign=S", "appPay:p|k|c|1|s|cb|9|a=1&b=2|S");
        // kcpcardpay hands the whole URI to the callback unparsed.
        assertCalls("styleh://kcpcardpay?res_cd=0000", "kcp:styleh://kcpcardpay?res_cd=0000");
    }

    @Test
    public void missingRequiredParametersCallNothing() {
        // Each URI lacks a value its action needs: an empty url counts as missing, gdlcCode alone
        // is not accepted as a category code, applogin needs both key and nextUrl, and apppay with
        // only appPkg and params calls nothing.
        assertCalls("styleh://movetab?url=http%3A%2F%2Fm.shop.example");
        assertCalls("styleh://move");
        assertCalls("styleh://styleweb?url=");
        assertCalls("styleh://searchtotal");
        assertCalls("styleh://searchcategory?gdlcCode=1&keyword=bag");
        assertCalls("styleh://applogin?nextUrl=x");
        assertCalls("styleh://applogin?key=K1");
        assertCalls("styleh://apppay?appPkg=p&params=a%3D1");
    }

    @Test
    public void badOrEmptyDataCallsNothing() {
        // Covers null, blank, plain text, another scheme, a missing // after the scheme, an
        // unknown host and JSON; a thrown exception would fail the test just as a callback would.
        for (String bad : new String[]{null, "", "   ", "not a scheme", "http://searchtotal?keyword=a",
                "styleh:searchtotal?keyword=a", "styleh://unknown?keyword=a", "{\"keyword\":\"a\"}"}) {
            assertTrue(String.valueOf(bad), parse(bad).isEmpty());
        }
    }
}
