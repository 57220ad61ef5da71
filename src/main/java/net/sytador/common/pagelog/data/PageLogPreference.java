/*
 * Stores the page log as a Gson JSON array in the "page_log" shared preferences. Every instance
 * reads and writes the same preferences, and observers sit in a static map keyed by owner, so one
 * registered through any instance hears additions made through any other. addPageLog reads, edits
 * and writes back the whole list, deleting the thumbnail files of the entries it drops, then
 * notifies the observers.
 */
package net.sytador.common.pagelog.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stored page log, newest first, one entry per URI. Observers are told after every change.
 */
public class PageLogPreference {
    private static final String PREFERENCE_NAME = "page_log";
    private static final String KEY_LIST = "pageLogList";
    /**
     * The list is cut to this many entries, newest kept.
     */
    private static final int MAX_COUNT = 20;

    /**
     * Keyed by owner, so a second registration by the same owner replaces the first; insertion
     * order sets the order of notification.
     */
    private static final LinkedHashMap<Object, ContentsOpserver> sOpservers = new LinkedHashMap<Object, ContentsOpserver>();

    private final SharedPreferences mPrefs;

    public interface ContentsOpserver {
        void onDataChanged();
    }

    private PageLogPreference(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PageLogPreference getInstance(Context context) {
        // A new instance each call; all of them share the same preferences and observers.
        return new PageLogPreference(context);
    }

    public void registerContentsOpserver(Object owner, ContentsOpserver opserver) {
        sOpservers.put(owner, opserver);
    }

    public void unregisterContentsOpserver(Object owner) {
        sOpservers.remove(owner);
    }

    /** A copy of the stored list. */
    public ArrayList<PageLogData> getPageLogList() {
        // With nothing stored yet the list is empty.
        String json = mPrefs.getString(KEY_LIST, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<PageLogData>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<PageLogData>>() {}.getType());
    }

    public void addPageLog(PageLogData data) {
        // The class lock covers the whole read, edit and write, so two adds through different
        // instances cannot overwrite each other's list.
        synchronized (PageLogPreference.class) {
            ArrayList<PageLogData> list = getPageLogList();
            // Walking from the end lets removals skip no items; any older entry with the same URI
            // goes, its thumbnail deleted.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getUri().equals(data.getUri())) {
                    deleteImage(list.remove(i));
                }
            }
            list.add(0, data);
            // For example 20 stored entries plus the new one make 21, so the oldest is removed
            // with its thumbnail.
            while (list.size() > MAX_COUNT) {
                deleteImage(list.remove(list.size() - 1));
            }
            // commit writes synchronously, so the next read sees the new list.
            mPrefs.edit().putString(KEY_LIST, new Gson().toJson(list)).commit();
        }
        // Observers are called outside the lock and over a copy, so one may unregister during its
        // callback.
        for (ContentsOpserver opserver : new ArrayList<ContentsOpserver>(sOpservers.values())) {
            opserver.onDataChanged();
        }
    }

    private void deleteImage(PageLogData data) {
        if (!TextUtils.isEmpty(data.getImagePath())) {
            new File(data.getImagePath()).delete();
        }
    }
}
