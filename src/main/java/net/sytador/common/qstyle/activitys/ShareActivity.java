/*
 * Reads the "data" extra, shows its title and image, then asks the open API's GetShortUrl for a
 * short link. However the request ends, by result, by onPm or by network error, startShare sends
 * the title and a link through the system chooser and closes the screen. The request is tagged
 * with the activity so onDestroy can cancel it, and a cancelled request shares nothing.
 */
package net.sytador.common.qstyle.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.ShareShortUrlData;
import net.sytador.common.utils.managers.VolleyRequestManager;
import net.sytador.common.utils.network.CommJsonObject;
import net.sytador.common.utils.network.CommNetWorkErrorListener;
import net.sytador.common.utils.network.GsonRequest;
import net.sytador.common.utils.network.GsonResponseListener;

import org.json.JSONObject;

/**
 * Shares a page ("data": url, title, image) through Android's share chooser, with the short URL
 * the server makes for it, or the page's own URL when the server gives none.
 */
public class ShareActivity extends Activity {

    /** The one kind of share: a page link. */
    public static final int TYPE_NORMAL = 0;

    private String mUrl;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The extra must be a JSON object holding url, title and image, as StyleWebActivity.share
        // builds it.
        JsonObject data = JsonParser.parseString(getIntent().getStringExtra("data")).getAsJsonObject();
        mUrl = data.get("url").getAsString();
        mTitle = data.get("title").getAsString();
        ((TextView) findViewById(R.id.share_title)).setText(mTitle);
        // The image is loaded asynchronously by the shared image loader while the short URL is
        // requested.
        CommApplication.getUniversalImageLoader().displayImage(data.get("image").getAsString(), (ImageView) findViewById(R.id.image_view));

        requestShortUrl();
    }

    @Override
    protected void onDestroy() {
        VolleyRequestManager.getVolleyRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void requestShortUrl() {
        CommJsonObject params = new CommJsonObject();
        params.insert("url", mUrl);
        GsonRequest request = VolleyRequestManager.getInstance().createJsonRequest(VolleyRequestManager.getOpenAPIFullUrl("GetShortUrl"), ShareShortUrlData.class, params, (Response.Listener<JSONObject>) (Response.Listener) new GsonResponseListener<ShareShortUrlData>(this) {
            @Override
            public void onResult(ShareShortUrlData parsingJson) {
                // The response carries its payload as a JSON string that is parsed a second time
                // into ShortData; empty data or an empty short URL falls back to the page's own
                // URL.
                ShareShortUrlData.ShortData shortData = TextUtils.isEmpty(parsingJson.getData()) ? null
                        : new Gson().fromJson(parsingJson.getData(), ShareShortUrlData.ShortData.class);
                startShare(shortData == null || TextUtils.isEmpty(shortData.getShortURL()) ? mUrl : shortData.getShortURL());
            }

            @Override
            public void onPm() {
                // The onPm callback shares the page's own URL.
                startShare(mUrl);
            }
        }, new CommNetWorkErrorListener() {
            @Override
            public void onNetworkError(VolleyError error) {
                startShare(mUrl);
            }
        });
        // Tagging with this activity lets cancelAll(this) in onDestroy cancel only this screen's
        // request.
        request.setTag(this);
        VolleyRequestManager.getVolleyRequestQueue().add(request);
    }

    private void startShare(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, url);
        // The screen closes right after the chooser opens, as it only carries the share.
        startActivity(Intent.createChooser(send, getString(R.string.share)));
        finish();
    }
}
