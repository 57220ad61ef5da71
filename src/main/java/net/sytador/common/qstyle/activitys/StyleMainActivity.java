/*
 * Runs the main shopping screen. It holds a header, a category bar whose tab fragments share one
 * container, a left side menu and a right "today's" drawer in one DoubleDrawerLayout, a bottom tab
 * bar, a keyword search overlay and a floating event banner. onCreate calls init, which wires the
 * views, stores item counts in preferences, and then opens any push URL or scheme action from the
 * launching intent. Category changes from the logo, side menu, scheme actions, back key and new
 * intents all go through mMenuClickListener, which keeps the fragment, bar, side menu, header and
 * currentCategory in step. onResume reruns on every side-drawer close and refreshes the current
 * tab when the app currency changes.
 */
package net.sytador.common.qstyle.activitys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.activitys.CommMainBaseActivity;
import net.sytador.common.jsonentity.qstyle.LoginInfoData;
import net.sytador.common.jsonentity.qstyle.MyItemCountData;
import net.sytador.common.jsonentity.qstyle.TopMenuDataList;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.newweb.kcp.KcpConstants;
import net.sytador.common.qstyle.main.floatingevent.FloatingEventView;
import net.sytador.common.qstyle.main.fragments.MenuFragment;
import net.sytador.common.qstyle.side.SideView;
import net.sytador.common.qstyle.views.BottomNavigationView;
import net.sytador.common.qstyle.views.CategoryBar;
import net.sytador.common.qstyle.views.CategoryBar.TabIndex;
import net.sytador.common.qstyle.views.HomeBottomNavigationView;
import net.sytador.common.qstyle.views.KeywordSearchView;
import net.sytador.common.qstyle.views.MainBottomBadgeImageButton;
import net.sytador.common.qstyle.views.MainHeaderView;
import net.sytador.common.qstyle.views.TodaysListView;
import net.sytador.common.qstyle.views.VerticalFlowMenuView;
import net.sytador.common.utils.CommApplicationUtils;
import net.sytador.common.utils.CurrencyDataHelper;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.SchemeActionController;
import net.sytador.common.utils.StyleSchemeController;
import net.sytador.common.utils.dialog.QstyleAlertDialogHelper;
import net.sytador.common.utils.dialog.QstyleDialogConfiguration;
import net.sytador.common.utils.managers.PreferenceLoginManager;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.common.utils.managers.VolleyRequestManager;
import net.sytador.common.utils.network.AppInformationManager;
import net.sytador.common.utils.network.CommJsonObject;
import net.sytador.common.utils.network.GsonRequest;
import net.sytador.common.utils.network.GsonResponseListener;
import net.sytador.common.views.DoubleDrawerLayout;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.OnContentsManagerListener;
import net.sytador.qlibrary.eventbus.EventBus;
import net.sytador.qlibrary.utils.CookieUtils;

import org.json.JSONObject;

public class StyleMainActivity extends CommMainBaseActivity {

	/**
	 * MainActivity Static Data
	 */
	public static final String TAG = "MainActivity";
	/**
	 * Equals this class's fully qualified name, so it must be changed if the class is moved or
	 * renamed.
	 */
	public static final String MAIN_ACTIVITY_CLASS_FULL_NAME = "net.sytador.common.qstyle.activitys.StyleMainActivity";

	/**
	 * Context Data
	 */
	public static Context con;

	/**
	 * Assigned in init, and lazily in showFragment, because initHeaderView shows the first
	 * fragment before init reaches its assignment.
	 */
	private FragmentManager mFragmentManager;
	
	/**
	 * Layout Data
	 */
	private DoubleDrawerLayout mDrawerLayout;
	private SideView mSideMenuView;
	private TodaysListView mRightSideMenu;
	private MainHeaderView navigationView;
	private BottomNavigationView bottomView;
	
	private KeywordSearchView mKeywordSearchView;
	private FloatingEventView mFloatingEventView;
	private CategoryBar mCategoryBar;

	/**
	 * Starts empty, so the first onResume compares it with the app currency; a non-empty code
	 * there triggers a price refresh before the value is stored.
	 */
	private String mCurrentCurrency = "";
	
	private boolean mIsShowLogCat = true;
	
	/**
	 * Interface Data - Header Menu Click Interface
	 */
	private MainHeaderView.OnMenuClickListener mTopMenuClickListener = new MainHeaderView.OnMenuClickListener() {
		@Override
		public void onSideMenuClicked() {
			// Opens the left drawer only when the layout is already bound; a tap before
			// initSideMenu does nothing.
			if (mDrawerLayout != null) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		}

		@Override
		public void onSearchClicked() {
			startSearchView();
		}

		@Override
		public void onLogoClicked() {	
			// Off the home tab the logo switches to home; on home it refreshes the home fragment
			// in place.
			if (currentCategory != TabIndex.HOME) {
				mMenuClickListener.onClick(TabIndex.HOME);
			} else {
				mCategoryBar.getCurrentFragment(TabIndex.HOME).refresh();
			}			
		}		
	};

	/**
	 * Set from SideView.isClickSideMenu when the left drawer closes, and cleared again in
	 * onResume.
	 */
	private boolean isSideClickGoActivity = false;
	/**
	 * Recomputed from the category bar on every share, so it only holds the last shared URL.
	 */
	private String currentCategoryUrl = "";
	/**
	 * Starts at HOME to match the button state and fragment set up in initHeaderView.
	 */
	private TabIndex currentCategory = TabIndex.HOME;
	/**
	 * Interface Data - Category Menu Click Interface
	 */
	private CategoryBar.ItemClickListener mMenuClickListener = new CategoryBar.ItemClickListener() {
		@Override
		public void onClick(TabIndex index) {
			// If the bar or side menu is not bound yet, the tap is dropped and currentCategory
			// stays unchanged.
			if (mCategoryBar != null && mSideMenuView != null) {
				showFragment(mCategoryBar.getFragment(index));
				mCategoryBar.setButtonState(index);
				mSideMenuView.setCategoryIndex(index);
				setNavigationType(index);

				currentCategory = index;
				// The share button in the right drawer is off on home and on for every other tab,
				// matching the initial false set at the end of initSideMenu.
				if(currentCategory == TabIndex.HOME){
					mRightSideMenu.getmMenu().shareButtonActivate(false);
				}else {
					mRightSideMenu.getmMenu().shareButtonActivate(true);
				}
			}
		}
	};

	private MainBottomBadgeImageButton.OnTabClickListener mBottomTabListener = new MainBottomBadgeImageButton.OnTabClickListener() {
		@Override
		public void onClick(String tag) {
			// Tags "1", "2" and "4" open fixed pages under the site URL, and "5" opens
			// QboxActivity. Any other tag string is itself loaded as a URL in StyleWebActivity.
			// The tag must be non-null because equals is called on it.
			if (tag.equals("1")) {
				String path = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/ShoppingTalk/Sub/Ranking.aspx";
				startWebActivity(path);					
			}else if(tag.equals("2")){
				String path = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/mobile/selleraffiliate/default.aspx";
				startWebActivity(path);					
			}else if(tag.equals("4")){
				String path = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Order/Cart.aspx";
				startWebActivity(path);					
			}else if(tag.equals("5")){
				startMenuActivity(QboxActivity.class);
			} else {
				startWebActivity(tag);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means the framework restores no fragments or view state from an earlier
		// instance, so the category fragments start fresh.
		super.onCreate(null);
		setContentView(R.layout.qstyle_activity_main);
		// Stored as the shared static context; onDestroy clears it only while it still points at
		// this instance.
		con = this;
		
		// The same tracking value is written again on every onResume.
		PreferenceManager.getInstance(getApplicationContext()).setTrackingData("595", "");
		
		initContentsAppResource();

		// Only runs when the app is not flagged as running: it loads the today URL and removes the
		// session cookie.
		if (!CommApplication.sIsAppRunning) {
			CommWebviewHoler.loadAppViewTodayUrl(getApplicationContext());
			CommApplicationUtils.removeSessionCookie();
		}

		init();

		changeStatusBarColor();
	}
	
	private void changeStatusBarColor(){
		// setStatusBarColor needs API 21, and the system-bar-background flag must be set for the
		// color to be drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.category_bar_n));
		}
	}

	/**
	 * Besides the normal lifecycle, this also runs from the left drawer's onDrawerClosed, so every
	 * step here must tolerate repeated calls.
	 */
	@Override
	protected void onResume() {
		PreferenceManager.getInstance(getApplicationContext()).setTrackingData("595", "");
		// Hides a search overlay left open before leaving the screen.
		if(mKeywordSearchView != null && mKeywordSearchView.getVisibility() == View.VISIBLE){
			mKeywordSearchView.disappearSearchLayout(null);
		}
		
		if(mSideMenuView != null) {
			mSideMenuView.refreshOnResume();
		}
		
		String currency = CommApplication.sApplicationInfo.getCurrencyCode(); 
		// Example: the last code "USD" and a current code "JPY" trigger reloading the currency
		// contents and refreshing the current tab, then "JPY" is stored so later resumes skip
		// this.
		if(!mCurrentCurrency.equals(currency)) {
			changeCurrentWebCurrency();
			notifyChangePriceDisplay();
			mCurrentCurrency = currency;
		}
		
		// The side-click flag is cleared only on the home tab while the application's stop-timer
		// flag is off.
		if(currentCategory == TabIndex.HOME  && !CommApplication.auctioStopTimer && isSideClickGoActivity){
			isSideClickGoActivity = false;
		}
		
		ContentsManager.getInstance().updateMultiLangWithCache();
		
		// super.onResume runs last, after the screen state above has been refreshed.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// EventBus.unregister
		EventBus.getDefault().unregister(this);
		// Cancels requests tagged with this activity, such as the item-count request, so their
		// listeners don't run after destroy.
		VolleyRequestManager.getVolleyRequestQueue().cancelAll(this);
		if(mKeywordSearchView != null) {
			mKeywordSearchView.onDestory();
		}
		// Cookies are synced both here and in finish.
		CookieUtils.syncCookie();
		// Clears the static context only when no newer instance has replaced it.
		if (con == this) {
			con = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		CookieUtils.syncCookie();
		super.finish();
	}
	
	/**
	 * Initialize Functions
	 */
	private void init() {
		// Order matters: initHeaderView creates mCategoryBar, which initSideMenu fills with
		// contents and later queries for share URLs.
		initTopBottomView();
		initHeaderView();
		initExtraView();
		initSideMenu();
		
		mFragmentManager = getSupportFragmentManager();
		
		// Uses the login state from preferences, so it needs no view to be ready.
		getMyItemCount();
		
		Bundle bundle = getIntent().getExtras();
		
		// Push의 경우 웹 페이지 이동
		if(bundle != null && bundle.containsKey("pushUrl")){
			String url = bundle.getString("pushUrl");
			if(!TextUtils.isEmpty(url)){
				startWebActivity(url);
			}
		}
		
		// Runs after the push check, so one intent can start both a web page and a scheme action.
		doSchemeAction(getIntent());
	}

	private void initHeaderView(){
		mCategoryBar = (CategoryBar) findViewById(R.id.category_bar);
		// HOME is marked before the listener is attached, and its fragment is shown right away.
		mCategoryBar.setButtonState(TabIndex.HOME);
		mCategoryBar.setItemClickListener(mMenuClickListener);

		showFragment(mCategoryBar.getFragment(TabIndex.HOME));
	}
	
	private void initTopBottomView(){
		navigationView = (MainHeaderView) findViewById(R.id.topNavigation);
		navigationView.setOnMenuClickListener(mTopMenuClickListener);
		// Starts the header in its HOME look to match currentCategory.
		navigationView.setBarType(TabIndex.HOME);
		((HomeBottomNavigationView) findViewById(R.id.bottomNavigation)).setTabClickListener(mBottomTabListener);
	}
	
	private void initExtraView(){
		mKeywordSearchView = (KeywordSearchView)findViewById(R.id.keywordSearch);
		
		// The banner loads its event info and is handed to AppInformationManager before the
		// app-info request, so the response can reach it.
		mFloatingEventView = (FloatingEventView)findViewById(R.id.floating_event_banner_view);
		mFloatingEventView.loadEventInfo();
		AppInformationManager.getInstance(this).setEventView(mFloatingEventView);
		
		// App Server Status, App Version Info 요청
		AppInformationManager.getInstance(this).requestAppInfoData(true);
	}
	
	private void initSideMenu() {
		// Built in code only to give the right drawer's history action its log popup.
		bottomView = new BottomNavigationView(this);
		mDrawerLayout = (DoubleDrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setMainDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Only the left drawer resets the side-menu click flag; right-drawer events are
				// ignored.
				if (drawerView == mSideMenuView && mSideMenuView != null) {
					mSideMenuView.setClickSideMenu(false);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// On left-drawer close, this records whether a side-menu item was tapped, scrolls
				// the menu back to the top and reruns onResume.
				if (drawerView == mSideMenuView) {
					if (mSideMenuView != null) {
						isSideClickGoActivity = mSideMenuView.isClickSideMenu();
					}
					mSideMenuView.scrollTop();
					onResume();
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {}
		});

		mSideMenuView = (SideView) findViewById(R.id.sideMenu);
        mSideMenuView.getMenuContents();
		// One parsed top-menu list feeds both the category bar and the side menu, so they show the
		// same categories.
		TopMenuDataList topMenu = QstyleUtils.getParsingContents(this, TopMenuDataList.class, null, "qsquare_top_menu3_json", "");
		mCategoryBar.setContents(topMenu);
		mSideMenuView.setContents(topMenu);
		
		mRightSideMenu = (TodaysListView)findViewById(R.id.rightMenu);
		
		// setting
		mSideMenuView.setDrawerLayout(mDrawerLayout);
		// Index 0 to 3 map to HOME, BRAND, CURATION and STORE; any other index only closes the
		// drawer.
		mSideMenuView.setOnCategoryListener(new SideView.OnCategoryClickListener() {	
			@Override
			public void onClickCategory(final int index) {
				if(mMenuClickListener != null) {
					mDrawerLayout.closeDrawer(Gravity.START);
					
					// The tab switch waits 200 ms, so it runs after the drawer has started to
					// close.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							switch (index) {
							case 0:
								mMenuClickListener.onClick(TabIndex.HOME);
								break;
							case 1:
								mMenuClickListener.onClick(TabIndex.BRAND);
								break;
							case 2:
								mMenuClickListener.onClick(TabIndex.CURATION);
								break;
							case 3:
								mMenuClickListener.onClick(TabIndex.STORE);
								break;
							}
						}
					}, 200);
				}
			}
		});
		mRightSideMenu.setDrawerLayout(mDrawerLayout);
		// Selects the right drawer's first tab before any open.
		mRightSideMenu.setFirstCurrentTab();
		
		findViewById(R.id.floatingTodaysView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Syncs the drawer to the stored current tab before opening it from the end side.
				mRightSideMenu.currentTabCheck(TodaysListView.getmCurrentTab());
				mDrawerLayout.openDrawer(Gravity.END);
			}
		});

		mRightSideMenu.getmMenu().setOnTodaysViewButtonClickListener(new VerticalFlowMenuView.todaysViewButtonClickListener() {
			@Override
			public void share() {
				// Both drawer actions close the drawer first and do their work 200 ms later.
				mRightSideMenu.closeDrawerSetting();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						currentCategoryUrl = mCategoryBar.getShareUrl(currentCategory);

						String url = currentCategoryUrl;
						LoginInfoData loginInfoData = PreferenceLoginManager.getInstance(getApplicationContext()).getLoginInfoValue();
						// Affiliate users get their code appended unless the URL already has one.
						// Example: "…/a" becomes "…/a?jaehuid=CODE", and "…/a?b=1" becomes
						// "…/a?b=1&jaehuid=CODE".
						if(loginInfoData != null && loginInfoData.isAffiliateUser() && !url.contains("jaehuid")){

							url = url + (url.contains("?") ? "&" : "?") + "jaehuid=" + loginInfoData.getOpenAffiliateCode();
						}

						// ShareActivity gets the URL, the app name as title and a fixed image,
						// sent as one JSON string in the "data" extra.
						JsonObject jobj = new JsonObject();
						jobj.addProperty("url", url);
						jobj.addProperty("title", getString(R.string.app_name));
						jobj.addProperty("image", "http://images.shop.example/share/share_logo.png");

						Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
						shareIntent.putExtra("type", ShareActivity.TYPE_NORMAL);
						shareIntent.putExtra("data", jobj.toString());
						startActivity(shareIntent);
					}
				}, 200);
			}

			@Override
			public void history() {
				mRightSideMenu.closeDrawerSetting();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomView.showLogPopup();
					}
				}, 200);
			}
		});
		mRightSideMenu.setControlView(findViewById(R.id.floatingTodaysView));
		// Starts disabled because the screen opens on the home tab.
		mRightSideMenu.getmMenu().shareButtonActivate(false);
	}

	private void initContentsAppResource(){
		try {
			//ContentsAppInfo
			String RESOURCE_DIR_NAME = "ContentsAppInfo";
			// Loads the ContentsAppInfo contents; the callback ignores the result and any
			// exception is only printed.
			ContentsManager.getInstance().getContentsDirPath(this, RESOURCE_DIR_NAME, "Contents.json", new OnContentsManagerListener() {
				@Override
				public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject) {}
			});
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	public void notifyChangePriceDisplay(){

		// Reloads currency contents first, so the fragment refresh in resetHome shows the new
		// prices.
		CurrencyDataHelper.getInstance().loadCurrencyContents();
		resetHome();
	}
	
	public void showFragment(Fragment fragment) {
		// Returns early for null, or for a fragment already added, not hidden and visible, so
		// repeat taps make no transaction.
		if (fragment == null || (!fragment.isHidden() && fragment.isAdded() && fragment.isVisible())) {
			return;
		}

		final int containerId = R.id.fragment_container;

		// Needed because the first call comes from initHeaderView, before init assigns the
		// manager.
		if(mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Every added category fragment is hidden and then the target is added or shown. If the
		// bar has no fragment map, nothing is committed.
		if (mCategoryBar.getFragments() != null) {
			for (MenuFragment mf : mCategoryBar.getFragments().values()) {
				if (mf.getFragment().isAdded()) {
					ft.hide(mf.getFragment());
				}
			}
			
			if (!fragment.isAdded()) {
				try{
					ft.add(containerId, fragment);
				}catch (IllegalStateException e){
					ft.show(fragment);
					Crashlytics.logException(e);
				}
			} else {
				ft.show(fragment);
			}
			// Allows the commit after state has been saved, such as from delayed runnables, at the
			// cost of possibly losing that change on restore.
			ft.commitAllowingStateLoss();
		}
	}
	
	public void changeCurrentWebCurrency(){
		if(currentCategory != TabIndex.HOME) {
		}
	}
	
	private void setNavigationType(TabIndex tab){
		if(navigationView != null){
			// Changes the header's look per tab; a call before initTopBottomView is skipped.
			navigationView.setBarType(tab);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the left drawer, and returning false means no options menu is
		// displayed.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
		return false;
	}
	
	/**
	 * Scheme 처리
	 */
	private void doSchemeAction(Intent intent){
		// Only intents with a scheme_info_param extra are handled; init parses it and calls back
		// into the overrides below.
		String schemeData = intent.getStringExtra("scheme_info_param");
		if(schemeData != null){
			StyleSchemeController controller = new StyleSchemeController(){

				@Override
				public void _search(String keyword) {
					if(!TextUtils.isEmpty(keyword)){
						// Uri.Builder encodes the keyword; an empty keyword opens nothing.
						Uri.Builder ub = Uri.parse(CommApplication.sApplicationInfo.getSiteDomain()+"/gmkt.inc/Mobile/Search/Default.aspx").buildUpon();
						ub.appendQueryParameter("keyword", keyword);
						startWebActivity(ub.build().toString());
					}
				}

				@Override
				public void _searchCategory(SchemeActionController.CategoryInfoEntity entity) {
					if(entity != null){
						// Expects at least four codes, and empty ones are left out. Example: {"",
						// "10", "", ""} with keyword "bag" adds only gdlc_cd=10 and keyword=bag.
						String[] codes = entity.getCategoryCodes();
						
						Uri.Builder ub = Uri.parse(CommApplication.sApplicationInfo.getSiteDomain()+"/gmkt.inc/Mobile/Category/Default.aspx?").buildUpon();
						
						if(!TextUtils.isEmpty(codes[0])){
							ub.appendQueryParameter("g", codes[0]);
						}
						if(!TextUtils.isEmpty(codes[1])){
							ub.appendQueryParameter("gdlc_cd", codes[1]);					
						}
						if(!TextUtils.isEmpty(codes[2])){
							ub.appendQueryParameter("gdmc_cd", codes[2]);	
						}
						if(!TextUtils.isEmpty(codes[3])){
							ub.appendQueryParameter("gdsc_cd", codes[3]);	
						}
						if(!TextUtils.isEmpty(entity.getKeyword())){
							ub.appendQueryParameter("keyword", entity.getKeyword());	
						}						
						startWebActivity(ub.build().toString());				
					}
				}

				@Override
				public void _execute(final String moveType, final String moveUrl) {
					if (!TextUtils.isEmpty(moveType)) {
						// "Home" or "0" switches at once; "1" to "3" are posted to run after the
						// current message; "Qbox" opens QboxActivity. A non-empty moveUrl is
						// opened as well, whatever the type.
						if(moveType.equalsIgnoreCase("Home") || moveType.equalsIgnoreCase("0")){
							mMenuClickListener.onClick(TabIndex.HOME);
						}else if(moveType.equalsIgnoreCase("1")){
							new Handler().post(new Runnable() {	
								@Override
								public void run() {
									mMenuClickListener.onClick(TabIndex.BRAND);
								}
							});
						}else if(moveType.equalsIgnoreCase("2")){
							new Handler().post(new Runnable() {	
								@Override
								public void run() {
									mMenuClickListener.onClick(TabIndex.CURATION);
								}
							});
						}else if(moveType.equalsIgnoreCase("3")){
							new Handler().post(new Runnable() {	
								@Override
								public void run() {
									mMenuClickListener.onClick(TabIndex.STORE);
								}
							});
						}else if(moveType.equalsIgnoreCase("Qbox")){
							startMenuActivity(QboxActivity.class);
						}
					}
					if(!TextUtils.isEmpty(moveUrl)){
						startWebActivity(moveUrl);
					}
				}

				@Override
				public void appLoginResult(String key, String nextUrlPath) {
				}

				@Override
				public void appPay(String appPkg, String appKey, String appCode, String sdkVersion, String appSignature,
						String callbackUri, String orderNo, String params, String sign) {
				}

				@Override
				public void kcpCardPay(Uri uri) {
					// Keeps the card-pay result URI in the KcpConstants singleton with b_type set
					// to true.
					KcpConstants kcpConstants = KcpConstants.getInstance();
					kcpConstants.b_type = true;
					kcpConstants.m_uriResult = uri;
				}				
			};
			
			controller.init(schemeData);
		}
	}

	public < T > void startMenuActivity(Class< T > classType){
		// Starts the given activity class with no extras.
		Intent intent = new Intent(this, classType);
		startActivity(intent);
	}
	
	private void startSearchView(){
		// Opens the search overlay and then starts its trace string.
		mKeywordSearchView.startSearchView();
		mKeywordSearchView.startTraceString();
	}
	
	private void startWebActivity(String url){
		Intent webIntent = new Intent(this, StyleWebActivity.class);
		// Every web page here goes through StyleWebActivity, which gets the address in the "url"
		// extra.
		webIntent.putExtra("url", url);
		startActivity(webIntent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent closes both drawers, switches to home and refreshes it before any scheme
		// action runs; the push extra is not checked here.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
		if (mMenuClickListener != null) {
			mMenuClickListener.onClick(TabIndex.HOME);
		}
		resetHome();
		// Scheme Action
		doSchemeAction(intent);
	}

	private void resetHome() {
		// Reloads the banner and sets the application's auction stop-timer flag before refreshing
		// the fragment of the current category.
		if(mFloatingEventView != null) {
			mFloatingEventView.loadEventInfo();
		}
		CommApplication.setAuctionStopTimer(true);
		mCategoryBar.getCurrentFragment(currentCategory).refresh();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, then the search overlay; off home it returns to home,
		// and only on home does it ask to exit.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START) || mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			mDrawerLayout.closeDrawer(GravityCompat.END);
		} else if (mKeywordSearchView.isShown()) {
			mKeywordSearchView.disappearSearchLayout(null);
		} else {
			if(currentCategory != TabIndex.HOME){
				mMenuClickListener.onClick(TabIndex.HOME);
			}else {
				showExitDialog();
			}
		}
	}
	
	private void showExitDialog() {
		QstyleDialogConfiguration config = new QstyleDialogConfiguration();
		config.con = this;
		// Configured with no button on the right to act, and with no cancel by outside tap or
		// back.
		config.title = 0;
		config.message = R.string.style_quit_message;
		config.leftButtonTitle = R.string.main_quit_ok;
		config.rightButtonTitle = R.string.main_quit_cancel;
		config.leftButtonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming finishes the activity and then ends the process.
				finish();
				requestKillProcess(getApplicationContext());
			}
		};
		config.rightButtonListener = null;
		config.cancelable = false;

		QstyleAlertDialogHelper.showQstyleDialog(config);
	}
	private void requestKillProcess(Context context) {
		// Below FROYO only background processes of the package are killed. Otherwise the task
		// moves to the back, finishes, and the own process is killed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getPackageName());
		} else {
			super.moveTaskToBack(true);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getPackageName());
		}

	}
	private void getMyItemCount() {
		// Counts are requested only when both an auth key and login info are stored; otherwise all
		// three counts are reset to zero.
		String authKey = PreferenceLoginManager.getInstance(getApplicationContext()).getLoginKeyValue();
		String openApiURL = VolleyRequestManager.getOpenAPIFullUrl("GetMyItemCount3");

		String lastReadKey = "qpostLastReadDate";
		LoginInfoData loginInfo = PreferenceLoginManager.getInstance(getApplicationContext()).getLoginInfoValue();
		if (!TextUtils.isEmpty(authKey) && loginInfo != null) {
			String lastReadDate = PreferenceManager.getInstance(StyleMainActivity.this).getString(lastReadKey);

			CommJsonObject jObject = new CommJsonObject();
			jObject.insert("auth_key", authKey);
			jObject.insert("call_from", "MAIN");
			// Sends the stored last-read date, so the server can count messages since then.
			jObject.insert("last_read_date", lastReadDate);

			GsonRequest request = VolleyRequestManager.getInstance().createJsonRequest(openApiURL, MyItemCountData.class, jObject, (Response.Listener<JSONObject>) (Response.Listener) new GsonResponseListener<MyItemCountData>(this) {
				@Override
				public void onResult(MyItemCountData data) {
					// A null response also resets message, cart and post counts to zero, so old
					// badges don't persist.
					if (data != null) {
						int messageCount = data.getMessageCount();
						int cartCount = data.getCartCount();
						int postLog = data.getLogCount();

						PreferenceManager.getInstance(StyleMainActivity.this).setQpostMessageCount(messageCount);
						PreferenceManager.getInstance(StyleMainActivity.this).setCurrentCartCount(cartCount);
						PreferenceManager.getInstance(StyleMainActivity.this).setTalkPostCount(postLog);
					} else {
						PreferenceManager.getInstance(StyleMainActivity.this).setQpostMessageCount(0);
						PreferenceManager.getInstance(StyleMainActivity.this).setCurrentCartCount(0);
						PreferenceManager.getInstance(StyleMainActivity.this).setTalkPostCount(0);
					}
				}

				@Override
				public void onPm() {

				}
			}, null);
			// The tag lets onDestroy cancel this request through cancelAll(this).
			request.setTag(this);
			VolleyRequestManager.getVolleyRequestQueue().add(request);

		} else {
			PreferenceManager.getInstance(this).setQpostMessageCount(0);
			PreferenceManager.getInstance(this).setCurrentCartCount(0);
			PreferenceManager.getInstance(this).setTalkPostCount(0);
		}
	}

}
