/*
 * Search-suggestion list that merges two filtered word lists into one adapter. The search history
 * is kept in preferences as a Gson JSON array of strings, newest first, capped at MAX_HISTORY
 * words. The recommended keywords come from bundled contents and are parsed once per view.
 * initListView keeps the words whose lower-cased form contains the keyword and records where each
 * match starts. It then wraps a history adapter and a recommendation adapter in SectionAdapter,
 * which places all history rows before the recommendation rows.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.sytador.common.R;
import net.sytador.common.qstyle.adapter.KeywordHistoryAdapter;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceManager;

import java.util.ArrayList;

/**
 * The list under the search field: the searched words that contain the typed keyword, then the
 * recommended keywords that contain it. The keyword is highlighted in each row.
 */
public class KeywordHistoryListView extends ListView {

    private static final String KEY_SEARCH_HISTORY = "searchHistory";
    private static final int MAX_HISTORY = 20;

    private ArrayList<String> mRecommandKeywords;

    public KeywordHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the word first in the stored history, dropping an earlier copy. */
    public void saveSearchHistory(String word) {
        ArrayList<String> history = getSearchHistory();
        // An equal earlier entry is removed before inserting at 0, so a repeated search moves to
        // the front instead of appearing twice.
        history.remove(word);
        history.add(0, word);
        // With 20 words stored, a new word makes 21, and the oldest one, at the end, is dropped.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        PreferenceManager.getInstance(getContext()).setString(KEY_SEARCH_HISTORY, new Gson().toJson(history));
    }

    /** The keyword is lower-case; an empty keyword lists everything. */
    public void initListView(String keyword) {
        KeywordHistoryAdapter historyAdapter = createAdapter(getSearchHistory(), keyword, KeywordHistoryAdapter.SEARCHWORD);
        KeywordHistoryAdapter recommandAdapter = createAdapter(getRecommandKeywords(), keyword, KeywordHistoryAdapter.RECOMMANDWORD);
        setAdapter(new SectionAdapter(historyAdapter, recommandAdapter));
    }

    public void onDestroy() {
        setAdapter(null);
    }

    private KeywordHistoryAdapter createAdapter(ArrayList<String> words, String keyword, int listType) {
        ArrayList<String> matches = new ArrayList<String>();
        ArrayList<Integer> locList = new ArrayList<Integer>();
        for (String word : words) {
            // Only the word is lower-cased, so a keyword with capitals matches nothing. An empty
            // keyword matches at 0 in every word.
            int loc = word.toLowerCase().indexOf(keyword);
            if (loc >= 0) {
                matches.add(word);
                locList.add(loc);
            }
        }
        // The start list parallels the matches, and together with the keyword length it lets the
        // row adapter mark the highlighted span. For example, "Blue Shirt" with keyword "shirt"
        // gives start 5 and length 5.
        return new KeywordHistoryAdapter(getContext(), R.layout.qstyle_item_keyword_history, matches, locList, keyword.length(), listType);
    }

    private ArrayList<String> getSearchHistory() {
        String json = PreferenceManager.getInstance(getContext()).getString(KEY_SEARCH_HISTORY);
        // Missing or empty stored history yields an empty list, so the first saveSearchHistory
        // starts from nothing.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<String>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    private ArrayList<String> getRecommandKeywords() {
        if (mRecommandKeywords == null) {
            // The keywords are parsed on first use and then cached in the field for the view's
            // lifetime.
            mRecommandKeywords = QstyleUtils.getParsingContents(getContext(), RecommandKeywordInfo.class, null, "contents_recommand_search_keyword_info_json", "").keywords;
        }
        return mRecommandKeywords;
    }

    private static class RecommandKeywordInfo {
        ArrayList<String> keywords;
    }

    /** The history rows followed by the recommended rows. */
    private static class SectionAdapter extends BaseAdapter {
        /**
         * Index 0 is the history section and index 1 the recommendation section. Both the position
         * mapping and the view types use these indexes.
         */
        private final KeywordHistoryAdapter[] mSections;

        SectionAdapter(KeywordHistoryAdapter history, KeywordHistoryAdapter recommand) {
            mSections = new KeywordHistoryAdapter[]{history, recommand};
        }

        @Override
        public int getCount() {
            return mSections[0].getCount() + mSections[1].getCount();
        }

        /**
         * With 3 history rows, positions 0–2 map to history rows 0–2, and position 4 maps to
         * recommendation row 1.
         */
        private int section(int position) {
            return position < mSections[0].getCount() ? 0 : 1;
        }

        private int local(int position) {
            return section(position) == 0 ? position : position - mSections[0].getCount();
        }

        @Override
        public String getItem(int position) {
            return mSections[section(position)].getItem(local(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types stop ListView from passing a history row's convertView to the
            // recommendation adapter, or the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return section(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mSections[section(position)].getView(local(position), convertView, parent);
        }
    }
}
