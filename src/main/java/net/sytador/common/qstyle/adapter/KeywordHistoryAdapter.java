/*
 * Shows search history or recommended keywords in a list where each row is a TextView, and
 * highlights the typed keyword inside each entry. For each position, locList gives the offset
 * where the keyword starts in that entry, and keywordLength gives its length. When these fit the
 * entry, that range is drawn bold in the theme color; otherwise the entry is shown plainly in a
 * color chosen by listType.
 */
package net.sytador.common.qstyle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.sytador.common.R;

public class KeywordHistoryAdapter extends ArrayAdapter<String> {

    /**
     * Values for listType. RECOMMANDWORD rows use the recommand_keyword color, and any other value
     * uses a fixed color.
     */
    public static final int SEARCHWORD = 0;
    public static final int RECOMMANDWORD = 1;

    List<Integer> locList;
    int keywordLength;
    LayoutInflater inflater;
    int listType;

    int textResId;

    public KeywordHistoryAdapter(Context context, int textViewResourceId, List<String> objects, List<Integer> locList, int keywordLength, int listType) {
        super(context, textViewResourceId, objects);
        textResId = textViewResourceId;
        this.keywordLength = keywordLength;
        this.locList = locList;
        this.listType = listType;

        inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns -1, meaning no highlight, when locList is null or empty. Otherwise locList must have
     * an entry for the position.
     */
    private int getLocItem(int position) {
        return locList != null && locList.size() > 0 ? locList.get(position) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. The layout root must be a TextView for the cast below to work.
        if (convertView == null)
            convertView = inflater.inflate(textResId, parent, false);

        TextView searchResultText = (TextView) convertView;
        // Clearing first stops a recycled row from keeping the previous entry's text.
        searchResultText.setText("");

        String item = getItem(position);

        if (!TextUtils.isEmpty(item)) {
            // The entry is shown plainly when there is no keyword, no offset, or the range would
            // run past the entry. For example, "red shoes" (length 9) with offset 4 and length 5
            // ends at 9 and is highlighted. A length of 6 would end at 10 and fall back to plain
            // text.
            if (keywordLength == 0 || getLocItem(position) <= -1 || item.length() < getLocItem(position) + keywordLength) {
                if (listType == RECOMMANDWORD) {
                    searchResultText.setTextColor(getContext().getResources().getColor(R.color.recommand_keyword));
                } else {
                    searchResultText.setTextColor(Color.parseColor("#525255"));
                }
                searchResultText.setText(item);

            } else {
                SpannableStringBuilder sp = new SpannableStringBuilder(item);
                sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.qstyle_main_theme_color)), getLocItem(position), getLocItem(position) + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), getLocItem(position), getLocItem(position) + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The text was cleared above, so for any non-empty entry the span is appended
                // once.
                if (searchResultText.getText().toString().length() < item.length())
                    searchResultText.append(sp);
            }
        }

        return convertView;
    }
}
