/*
 * Shows the home contents in a RecyclerView with pull-to-refresh, and serves as one of the menu's
 * fragments. loadMainContents asks ContentsManager for the contents, then parses them into
 * HomeContentsData, shuffles them and binds them to the adapter. The stored contents version lets
 * a load with an unchanged version skip parsing and only scroll to the top. A load runs when the
 * activity is created, on refresh(), and as a forced reload after a pull.
 */
package net.sytador.common.qstyle.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.HomeContentsData;
import net.sytador.common.qstyle.adapter.HomeRecyclerViewAdapter;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.OnContentsManagerListener;

public class HomeFragment extends Fragment implements MenuFragment {

    /**
     * Version of the contents last parsed; loads with the same version skip parsing unless they
     * are forced.
     */
    private String mHomeContentsVersion = "";

    private RecyclerView mRecyclerView;
    private HomeRecyclerViewAdapter mRecyclerViewAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    private LinearLayoutManager mLayoutManager;

    private HomeContentsData mHomeContentsData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_layout_home, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_home));

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Half a second after the pull, a forced reload runs, and the spinner is hidden
                // right after the load is requested.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMainContents(true);
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        mRecyclerViewAdapter = new HomeRecyclerViewAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load is not forced.
        loadMainContents(false);
    }


    @Override
    public void scrollTop() {
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void refresh() {
        // Non-forced reload; the adapter's pager position is reset afterwards whether or not new
        // contents were parsed.
        loadMainContents(false);

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.resetPagerPosition();
        }
    }

    private void loadMainContents(final boolean isForce) {

        try {
            // The listener receives the contents version and path; an exception thrown while
            // making the request is printed and ignored.
            ContentsManager.getInstance().getContentsDirPath(this, "QStyleMainIntegrationContents3", "Contents.json", new OnContentsManagerListener() {
                @Override
                public <T> void onContentsLoaded(boolean isSuccess, int errorCount, ContentsLoadData loadData, T toObject) {

                    // Parses when the version differs or the reload is forced; otherwise the list
                    // only scrolls to the top.
                    if (!mHomeContentsVersion.equals(loadData.getContentsVersion()) || isForce) {

                        mHomeContentsData = QstyleUtils.getParsingContents(getContext(), HomeContentsData.class, loadData.getContentsPath(), "main_integration_contents3", "");

                        // If parsing yields null, the stored version stays the same, so the next
                        // load tries to parse again.
                        if (mHomeContentsData != null) {
                            // The order is shuffled on every parse, so a forced reload of the same
                            // version can show a new order.
                            mHomeContentsData.shuffleData();
                            mHomeContentsVersion = loadData.getContentsVersion();

                            // A forced reload replaces the adapter with a new one before binding.
                            if (isForce) {
                                mRecyclerViewAdapter = new HomeRecyclerViewAdapter(getContext());
                                mRecyclerView.setAdapter(mRecyclerViewAdapter);
                            }

                            if (mRecyclerViewAdapter != null) {
                                mRecyclerViewAdapter.bindContentsData(mHomeContentsData);
                            }

                        }

                    } else {
                        scrollTop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
