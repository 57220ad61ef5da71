/*
 * Builds the left drawer panel in code: a profile header, a category view and a RecyclerView menu
 * driven by SideAdapter, stacked top to bottom. The host must pass in the DoubleDrawerLayout
 * through setDrawerLayout before any profile or menu callback runs, because those callbacks close
 * the drawer through it. Each time the drawer opens, menu contents load through ContentsManager
 * and go into the adapter only when their version differs from the last one applied. Menu taps
 * that open another screen set clickSideMenu, which the host can read and reset, and login changes
 * come in through refreshOnResume or a bus event to redraw the login row.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import net.sytador.common.jsonentity.qstyle.SideNavigationData;
import net.sytador.common.jsonentity.qstyle.TopMenuDataList;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.QboxActivity;
import net.sytador.common.qstyle.views.CategoryBar;
import net.sytador.common.utils.EventBusUtils.QstyleEventObj;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.views.DoubleDrawerLayout;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.OnContentsManagerListener;
import net.sytador.qlibrary.eventbus.EventBus;

/**
 * Drawer content: a vertical stack of profile, category list and menu list. It registers itself on
 * the EventBus when constructed and attached, and unregisters when detached.
 */
public class SideView extends LinearLayout {

	private DoubleDrawerLayout mDrawerLayout;
	private RecyclerView mRecyclerView;
	private SideAdapter mAdapter;
	private ProfileView mProfileView;
	private CategoryView mCaregoryView;

	/**
	 * Version of the last contents applied to the adapter; a load reporting the same version is
	 * ignored.
	 */
	private String mCurrentVersion = "";

	private OnCategoryClickListener mCategoryClickListener;
	private SideNavigationData mSideData;

	public SideView(Context context) {
		super(context);
		init();
	}

	public SideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface OnCategoryClickListener {
		public void onClickCategory(int index);
	}
	/**
	 * Set when a menu item or the profile header asks to leave for another screen; it stays set
	 * until setClickSideMenu changes it.
	 */
	private boolean clickSideMenu = false;
	private void init() {
		EventBus.getDefault().register(this);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// moveNext closes the drawer, and startActivity only records its flag without starting
		// anything here, so mDrawerLayout must already be set when these fire.
		mProfileView = new ProfileView(getContext()) {
			@Override
			public void moveNext() {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
			@Override
			public void startActivity(boolean finish) {
				clickSideMenu = finish;
			}
		};
		addView(mProfileView);

		mCaregoryView = new CategoryView(getContext()) {
			@Override
			public void categorySelected(int index) {
				if (mCategoryClickListener != null)
					mCategoryClickListener.onClickCategory(index);
			}
		};
		addView(mCaregoryView);

		mRecyclerView = new RecyclerView(getContext());
		// Layout errors are logged and swallowed instead of crashing the drawer
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try { super.onLayoutChildren(recycler, state);
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.generateLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutManager.scrollToPosition(0);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Each callback that closes the drawer needs mDrawerLayout set beforehand through
		// setDrawerLayout.
		mAdapter = new SideAdapter(getContext(), mSideData) {

			@Override
			public void refreshProfileView() {
				refreshOnResume();
				mDrawerLayout.closeDrawer(Gravity.START);
			}

			@Override
			public void startWebActivity(final String url) {
				clickSideMenu = true;
				mDrawerLayout.closeDrawer(Gravity.START);
				// The flag is set and the drawer asked to close first; the activity itself starts
				// 200 ms later, on the thread that created this Handler.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SideView.this.getContext(), StyleWebActivity.class);
						intent.putExtra("url", url);
						SideView.this.getContext().startActivity(intent);
					}
				}, 200);
			}

			@Override
			public void startQboxActivity() {
				clickSideMenu = true;
				mDrawerLayout.closeDrawer(Gravity.START);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SideView.this.getContext(), QboxActivity.class);
						SideView.this.getContext().startActivity(intent);
					}
				}, 200);
			}

			@Override
			public void closeDrawer() {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
		};
		mRecyclerView.setAdapter(mAdapter);
		addView(mRecyclerView);
	}

	/**
	 * mDrawerLayout is only assigned here, so this must run before the drawer opens. It also hooks
	 * drawerOpenListener so that opening the left drawer loads the menu.
	 */
	public void setDrawerLayout(DoubleDrawerLayout drawerLayout) {
		this.mDrawerLayout = drawerLayout;
		mDrawerLayout.setLeftDrawerListener(SideView.this, drawerOpenListener);
	}

	private DrawerLayout.DrawerListener drawerOpenListener = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerStateChanged(int arg0) { }
		@Override
		public void onDrawerSlide(View arg0, float arg1) {}
		@Override
		public void onDrawerOpened(View arg0) {
			// Contents are requested on every open; the version check in getMenuContents stops a
			// repeat from rebuilding the adapter.
			getMenuContents();
		}
		@Override
		public void onDrawerClosed(View arg0) {	}
	};

	public void refreshOnResume() {
		setLogInOutState();
	}

	/**
	 * Refreshes the profile header, sets the adapter's login flag from whether stored login JSON
	 * is non-empty, then redraws only the first LOG_INOUT row found. Any later row of that type is
	 * left as it is.
	 */
	private void setLogInOutState() {
		if (mProfileView != null) {
			mProfileView.setLoginState();
		}
		if (mAdapter != null) {
			if (!TextUtils.isEmpty(PreferenceLoginManager.getInstance(getContext()).getLoginInfoJson())) {
				mAdapter.setIsLogin(true);
			} else {
				mAdapter.setIsLogin(false);
			}
			for (int i = 0; i < mAdapter.getItemCount(); i++) {
				if (mAdapter.getItemViewType(i) == SideAdapter.ViewType.LOG_INOUT) {
					mAdapter.notifyItemChanged(i);
					return;
				}
			}
		}
	}

	public void getMenuContents() {
		try {
			// Each callback whose contents version differs from mCurrentVersion replaces the
			// adapter data. For example, after version 4 a load of 5 is applied and a second load
			// of 5 is ignored. Exceptions from starting the load are printed and dropped.
			ContentsManager.getInstance().getContentsDeserializeObject(this,
					"ShoppingTalkSideNavigation", "Contents.json",
					SideNavigationData.class, new OnContentsManagerListener() {

				@Override
				public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject) {
					if (!mCurrentVersion.equals(loadedData.getContentsVersion())) {
						SideNavigationData sideData = (SideNavigationData)parsingObject;
						if(sideData != null && mAdapter != null) {
							mAdapter.changeData(sideData);
						}
						// The version is recorded even when the parsed object is null or the
						// adapter is missing, so that version is not applied later.
						mCurrentVersion = loadedData.getContentsVersion();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCategoryIndex(CategoryBar.TabIndex index) {
		if (mCaregoryView != null) {
			mCaregoryView.setCategoryIndex(index);
		}
	}

	public void setOnCategoryListener(OnCategoryClickListener listener) {
		this.mCategoryClickListener = listener;
	}

	public void scrollTop() {
		if (mRecyclerView != null) {
			mRecyclerView.scrollToPosition(0);
		}
	}

	public void setContents(TopMenuDataList contents) {
		if (mCaregoryView != null) {
			mCaregoryView.setContents(contents);
		}
	}

	/**
	 * Lets the host learn whether a drawer tap sent the user to another screen.
	 */
	public boolean isClickSideMenu() {
		return clickSideMenu;
	}

	public void setClickSideMenu(boolean clickSideMenu) {
		this.clickSideMenu = clickSideMenu;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A view taken off its screen gets no more events, and the bus no longer keeps it.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * On a Refresh_Login_info event, the login row is redrawn only when no login JSON is stored.
	 * While login data is present, the event does nothing.
	 */
	public void onEvent(QstyleEventObj event) {
		if (event.getmEventMethodName().equals("Refresh_Login_info")) {
			if (TextUtils.isEmpty(PreferenceLoginManager.getInstance(getContext()).getLoginInfoJson())) {
				setLogInOutState();
			}
		}
	}

}
