/*
 * Fragment that shows one URL, given to create and kept in its arguments, in a web view driven by
 * QooWebviewController. The controller is built and the URL loaded in onCreateView, and destroyed
 * and cleared in onDestroyView. The MenuFragment calls scrollTop, stop and refresh do nothing
 * while no view exists.
 */
package net.sytador.common.qstyle.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.sytador.common.R;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.qlibrary.web.QooWebviewController;

/**
 * Tab page (BRAND, CURATION, STORE) showing its URL in a web view.
 */
public class WebFragment extends Fragment implements MenuFragment {

    private QooWebviewController mWebController;

    /**
     * The URL goes in the arguments so that a fragment recreated by the system still finds it in
     * onCreateView.
     */
    public static WebFragment create(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_web, container, false);

        // The client, load info and custom user agent are set before loadUrl so that the first
        // request already uses them.
        mWebController = new QooWebviewController((WebView) view.findViewById(R.id.webview));
        mWebController.setWebViewClient(new WebViewClient());
        mWebController.setWebLoadInfoData(CommWebviewHoler.createWebLoadInfo(getContext()));
        mWebController.setCustomUserAgent(QstyleUtils.getCustomUserAgent(getContext()));
        mWebController.loadUrl(getArguments().getString("url"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The field is cleared after destroying so that later scrollTop, stop or refresh calls see
        // null and skip.
        mWebController.destroyWebview();
        mWebController = null;
        super.onDestroyView();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void scrollTop() {
        if (mWebController != null) {
            mWebController.scrollToTop();
        }
    }

    @Override
    public void stop() {
        if (mWebController != null) {
            mWebController.stopLoading();
        }
    }

    @Override
    public void start() {
        // The page loads when the view is created.
    }

    /**
     * The tag is ignored.
     */
    @Override
    public void setTag(String tag) {
    }

    @Override
    public void refresh() {
        if (mWebController != null) {
            mWebController.reload();
        }
    }
}
