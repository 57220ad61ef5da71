package net.sytador.common.utils.managers;

import android.content.Context;

import com.google.gson.Gson;

import net.sytador.common.jsonentity.common.TodaysViewData;

/**
 * Keeps the today's-view goods list the web bridge delivered last.
 */
public class TodaysViewDataManager {
    private static final TodaysViewDataManager sInstance = new TodaysViewDataManager();

    private TodaysViewData mItemList;

    public static TodaysViewDataManager getInstance(Context context) {
        return sInstance;
    }

    /** Null until a list has been delivered. */
    public TodaysViewData getItemList() {
        return mItemList;
    }

    public void setItemList(String json) {
        mItemList = new Gson().fromJson(json, TodaysViewData.class);
    }
}
