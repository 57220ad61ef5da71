/*
 * Tab bar with four tabs, each tagged with a TabIndex and paired with a MenuFragment that is built
 * and started once in init. Taps pass the tab's TabIndex to an ItemClickListener, and the host
 * marks the chosen tab through setButtonState. Three of the tabs load pages under the site URL
 * from CommApplication, and those URLs are kept for getShareUrl. setContents shows a non-home tab
 * only when its matching group in the top-menu data has entries.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.TopMenuDataList;
import net.sytador.common.qstyle.main.fragments.HomeFragment;
import net.sytador.common.qstyle.main.fragments.MenuFragment;
import net.sytador.common.qstyle.main.fragments.WebFragment;

public class CategoryBar extends LinearLayout implements View.OnClickListener {

	private ArrayList<TextView> mTabButtonList = new ArrayList<TextView>();
	private ItemClickListener mClickListener;

	/**
	 * One MenuFragment per TabIndex, all created up front in init so that switching tabs reuses
	 * them.
	 */
	private HashMap<TabIndex, MenuFragment> mFragmentMap;
	/**
	 * Share URL per web tab. HOME has no entry, so getShareUrl(HOME) returns null.
	 */
	private HashMap<TabIndex, String> mShareUrlMap;

	public CategoryBar(Context context) {
		super(context);
		init();
	}

	public CategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.mClickListener = listener;
	}

	public interface ItemClickListener {
		public void onClick(TabIndex index);
	}

	private void init() {
		mFragmentMap = new HashMap<>();
		mShareUrlMap = new HashMap<>();
		setHorizontalScrollBarEnabled(false);
		LayoutInflater.from(getContext()).inflate(R.layout.qstyle_view_category_bar, this, true);
		TextView tab1 = (TextView)findViewById(R.id.all_list_btn1);
		TextView tab2 = (TextView)findViewById(R.id.all_list_btn2);
		TextView tab4 = (TextView)findViewById(R.id.all_list_btn4);
		TextView tabAll = (TextView)findViewById(R.id.all_btn);

		// Each tab's tag holds its TabIndex, and onClick and setButtonState read it back.
		tabAll.setTag(TabIndex.HOME);
		tab1.setTag(TabIndex.BRAND);
		tab2.setTag(TabIndex.CURATION);
		tab4.setTag(TabIndex.STORE);

		tabAll.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab4.setOnClickListener(this);

		// setButtonState walks the tabs in this order: HOME, BRAND, CURATION, STORE.
		mTabButtonList.add(tabAll);
		mTabButtonList.add(tab1);
		mTabButtonList.add(tab2);
		mTabButtonList.add(tab4);

		mFragmentMap.put(TabIndex.HOME, createFragment(TabIndex.HOME));
		mFragmentMap.put(TabIndex.BRAND, createFragment(TabIndex.BRAND));
		mFragmentMap.put(TabIndex.CURATION, createFragment(TabIndex.CURATION));
		mFragmentMap.put(TabIndex.STORE, createFragment(TabIndex.STORE));
	}

	@Override
	public void onClick(View v) {
		TabIndex category = (TabIndex)v.getTag();

		if (mClickListener != null) {
			// Exceptions thrown by the listener are printed and swallowed, so a failing handler
			// does not propagate out of the tap.
			try {
				mClickListener.onClick(category);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setButtonState(TabIndex index) {
		for(int i=0;i<mTabButtonList.size();i++){
			// Tags are compared by enum name, so only the matching tab becomes bold and selected
			// and all others become normal. For example, STORE bolds all_list_btn4 only.
			if (mTabButtonList.get(i).getTag().toString().equals(index.toString())) {
				mTabButtonList.get(i).setTypeface(null, Typeface.BOLD);
				mTabButtonList.get(i).setSelected(true);
			} else {
				mTabButtonList.get(i).setTypeface(null, Typeface.NORMAL);
				mTabButtonList.get(i).setSelected(false);
			}
		}

	}

	public void setContents(TopMenuDataList contents) {
		// Null or empty data leaves the visibility of every tab unchanged.
		if (contents == null || contents.size() == 0)
			return;
		// The three non-home tabs are hidden first, then group 0 shows all_list_btn1, group 1
		// shows all_list_btn2 and group 2 shows all_list_btn4. For example, groups of 5 items and
		// 0 items show only all_list_btn1. The home tab is never touched.
		findViewById(R.id.all_list_btn1).setVisibility(GONE);
		findViewById(R.id.all_list_btn2).setVisibility(GONE);
		findViewById(R.id.all_list_btn4).setVisibility(GONE);

		if (contents.size() > 0 && contents.get(0) != null && contents.get(0).size() > 0) {
			findViewById(R.id.all_list_btn1).setVisibility(VISIBLE);
		}
		if (contents.size() > 1 && contents.get(1) != null && contents.get(1).size() > 0) {
			findViewById(R.id.all_list_btn2).setVisibility(VISIBLE);
		}
		if (contents.size() > 2 && contents.get(2) != null && contents.get(2).size() > 0) {
			findViewById(R.id.all_list_btn4).setVisibility(VISIBLE);
		}
	}

	private MenuFragment createFragment(TabIndex tab) {
		MenuFragment f = null;
		// Each web tab's page URL is the site URL plus a fixed path. STORE builds it into url
		// before use, and the others build it inline.
		String url = CommApplication.sApplicationInfo.getSiteUrl();

		if (tab == CategoryBar.TabIndex.HOME) {
			f = new HomeFragment();
		} else if (tab == CategoryBar.TabIndex.BRAND) {
			f = WebFragment.create(url + "/gmkt.inc/Mobile/qsquare/brand.aspx?&_ar=Y");
			mShareUrlMap.put(tab, url + "/gmkt.inc/Mobile/qsquare/brand.aspx?&_ar=Y");
		} else if (tab == CategoryBar.TabIndex.CURATION) {
			f = WebFragment.create(url + "/gmkt.inc/Mobile/Special/Special.aspx?sid=19008&&__ar=Y");
			mShareUrlMap.put(tab, url + "/gmkt.inc/Mobile/Special/Special.aspx?sid=19008&&__ar=Y");
		} else if (tab == CategoryBar.TabIndex.STORE) {
			url = url+"/gmkt.inc/Mobile/store/storeplus.aspx?Premium_display=Y";
			f = WebFragment.create(url);
			mShareUrlMap.put(tab, url);
		}

		if (f != null) {
			// Every fragment created here is started at once, including one made by
			// getCurrentFragment.
			f.start();
		}
		return f;
	}

	public Fragment getFragment(TabIndex index) {
		// Returns the Fragment held by the stored MenuFragment, or null for an index not in the
		// map.
		if (mFragmentMap != null && mFragmentMap.containsKey(index))
			return mFragmentMap.get(index).getFragment();
		else
			return null;
	}

	/**
	 * An index not in the map gets a newly made and started HOME fragment that is not stored. Each
	 * such call therefore makes another one.
	 */
	public MenuFragment getCurrentFragment(TabIndex currentIndex) {
		if (mFragmentMap != null && mFragmentMap.containsKey(currentIndex))
			return mFragmentMap.get(currentIndex);
		else
			return createFragment(TabIndex.HOME);
	}

	public HashMap<TabIndex, MenuFragment> getFragments() {
		// Returns the map itself, so changes made by the caller affect this bar.
		return mFragmentMap;
	}

	public String getShareUrl(TabIndex index) {
		return mShareUrlMap != null ? mShareUrlMap.get(index) : "";
	}


	public enum TabIndex {
		HOME,
		BRAND,
		CURATION,
		STORE
	}

}
