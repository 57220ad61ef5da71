/*
 * Process-wide singleton that loads the currency list and the exchange rates through
 * ContentsManager and keeps lookup maps built from them. Creating the instance starts loading the
 * currency list. When a non-empty list arrives, it builds the title-to-unit-code map, starts
 * loading the exchange rates and then notifies the registered listener. A non-empty exchange list
 * from the latest content version fills the title-to-rate map and stores the rate of the app's
 * currency in preferences. Until these loads complete, the maps stay empty.
 */
package net.sytador.common.utils;

import java.util.HashMap;

import net.sytador.common.CommApplication;
import net.sytador.common.jsonentity.common.ExchangeList;
import net.sytador.common.jsonentity.common.ExchangeList.ExchangeItem;
import net.sytador.common.jsonentity.common.GroupDataList;
import net.sytador.common.jsonentity.common.GroupDataList.GroupDataItem;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.qlibrary.contents.ContentsLoadData;
import net.sytador.qlibrary.contents.ContentsManager;
import net.sytador.qlibrary.contents.OnContentsManagerListener;

public class CurrencyDataHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CurrencyDataHelper sInstance;
    String version = "";

    private GroupDataList mCurrencyTitleList;
    private ExchangeList mExchangeList;             //환율정보

    /**
     * Currency title mapped to its USD exchange rate multiplied by the target unit; rebuilt by
     * createMap.
     */
    private HashMap<String, Float> currencyMap = new HashMap<String, Float>();
    /**
     * Currency title mapped to its unit code; rebuilt by createSelCurrencyMap.
     */
    private HashMap<String, String> selCurrencyMap = new HashMap<String, String>();

    public void setListener(CurrencyContentsChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Only one listener is kept; setListener replaces the previous one.
     */
    private CurrencyContentsChangeListener mListener;

    public CurrencyContentsChangeListener getListener() {
        return this.mListener;
    }

    private CurrencyDataHelper() {
        loadCurrencyContents();
    }

    /**
     * The first call constructs the instance, and the constructor starts loadCurrencyContents
     * right away.
     */
    public static CurrencyDataHelper getInstance() {
        if (sInstance == null) {
            synchronized (CurrencyDataHelper.class) {
                if (sInstance == null) {
                    sInstance = new CurrencyDataHelper();
                }
            }
        }
        return sInstance;
    }

    public void loadCurrencyContents() {
        try {
            // The list from Contents.json in the ContentsCurrency group is used whether or not it
            // is the latest version. A null or empty result is ignored, so the data loaded earlier
            // is kept.
            ContentsManager.getInstance().getContentsDeserializeObject(this, "ContentsCurrency", "Contents.json", GroupDataList.class, new OnContentsManagerListener() {
                public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parseObject) {
                    GroupDataList titleList = (GroupDataList) parseObject;
                    if (titleList != null && titleList.size() > 0) {
                        mCurrencyTitleList = titleList;
                        // Order matters: mCurrencyTitleList is set before exchange loading starts,
                        // because createMap iterates it when the rates arrive.
                        createSelCurrencyMap();
                        loadExchangeContents();
                        if (mListener != null) {
                            mListener.onContentsLoaded(titleList);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GroupDataList getCurrenyList() {
        return this.mCurrencyTitleList;
    }

    public void loadExchangeContents() {
        try {
            final String filename = "ContentsExchangeCurrency.json";
            ContentsManager.getInstance().getContentsDeserializeObject(this, "ContentsCurrency", filename, ExchangeList.class, new OnContentsManagerListener() {
                public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parseObject) {
                    // Unlike the currency list, rates are applied only from latest-version
                    // content, so an older result never rebuilds the rate map.
                    if (isLastVersionContents) {
                        ExchangeList parsingDataList = (ExchangeList) parseObject;
                        if (parsingDataList != null && parsingDataList.size() > 0) {
                            mExchangeList = parsingDataList;
                            createMap();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each currency title is matched to the exchange item whose code is "USD_" plus the title, and
     * the first match wins. For example, title JPY with code USD_JPY, rate 1.5 and target unit 100
     * stores 150.0. A title with no match gets no entry.
     */
    private void createMap() {
        this.currencyMap.clear();
        for (GroupDataItem item : this.mCurrencyTitleList) {
            for (ExchangeItem exchangeItem : this.mExchangeList) {
                if (String.format("USD_%s", item.getTitle()).equals(exchangeItem.getExchangecode())) {
                    this.currencyMap.put(item.getTitle(), (float) exchangeItem.getExchangeRate() * (float) exchangeItem.getTargetUnit());
                    break;
                }
            }
        }
        // When the app's currency has no entry, the rate falls back to 1.0, and the chosen rate is
        // saved under currencyExchangeRate.
        float exchangeRate = 1.0f;
        String currencyCode = CommApplication.sApplicationInfo.getCurrencyCode();
        if (this.currencyMap.get(currencyCode) != null) {
            exchangeRate = this.currencyMap.get(currencyCode);
        }
        PreferenceManager.getInstance(CommApplication.sAppContext).putFloat("currencyExchangeRate", exchangeRate);
    }

    /**
     * Returns the live map, not a copy, so its contents change whenever createMap runs again.
     */
    public HashMap<String, Float> getCurrencyMap() {
        return this.currencyMap;
    }

    private void createSelCurrencyMap() {
        this.selCurrencyMap.clear();
        for (GroupDataItem item : this.mCurrencyTitleList) {
            this.selCurrencyMap.put(item.getTitle(), item.getUnitCode());
        }
    }

    public HashMap<String, String> getSelCurrencyMap() {
        return this.selCurrencyMap;
    }

    /**
     * Called with the new list each time a non-empty currency list loads, after the unit-code map
     * is rebuilt and exchange loading has started.
     */
    public interface CurrencyContentsChangeListener {
        void onContentsLoaded(GroupDataList groupDataList);
    }
}
