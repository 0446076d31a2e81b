/*
 * Loads the Act once from the assets file act.json into an ordered list of sections, plus a map of
 * the optional comments keyed by section number, and shares that data through a single instance.
 * Lookups and next or previous navigation all go through indexOf, which searches the list in file
 * order. Bookmarks are a set of section numbers in the app's SharedPreferences; each change copies
 * the set, writes it back, then updates which of the two bookmark menu items is shown.
 */
package com.belsalin.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;

import com.belsalin.R;
import com.belsalin.models.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * The Act's sections, read once from assets/act.json in the Act's order, and the bookmarked
 * section numbers, kept in the app's SharedPreferences.
 */
public class ActService {
    private static final String BOOKMARKS = "bookmarks";
    /**
     * Built on the first getInstance call and kept for the life of the process; later calls ignore
     * their context.
     */
    private static ActService instance;

    /**
     * Kept in the order of act.json, which is the order that next and previous navigation follow.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Only sections whose JSON object has a "comment" key get an entry; a repeated number keeps
     * the comment read last.
     */
    private final Map<String, String> comments = new HashMap<>();

    private ActService(Context context) {
        try (InputStream in = context.getAssets().open("act.json")) {
            // The "\\A" delimiter makes next() return the whole stream as one token, so the file
            // is parsed as a single JSON array.
            JSONArray act = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < act.length(); i++) {
                JSONObject section = act.getJSONObject(i);
                // getString and getJSONArray throw JSONException for a missing key, which the
                // catch below turns into an IllegalStateException.
                String number = section.getString("number");
                JSONArray lines = section.getJSONArray("lines");
                List<String> sectionLines = new ArrayList<>();
                for (int j = 0; j < lines.length(); j++) {
                    sectionLines.add(lines.getString(j));
                }
                sections.add(new Section(number, section.getString("heading"), sectionLines));
                if (section.has("comment")) {
                    comments.put(number, section.getString("comment"));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The Act can't be read from act.json", e);
        }
    }

    /**
     * synchronized so that two threads calling first cannot both find instance null and parse the
     * file twice.
     */
    public static synchronized ActService getInstance(Context context) {
        if (instance == null) {
            instance = new ActService(context);
        }
        return instance;
    }

    /**
     * Linear search that returns the first match; a null or unknown number matches nothing and
     * gives -1.
     */
    private int indexOf(String sectionNum) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSectionnum().equals(sectionNum)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for an unknown, empty or null number.
     */
    public Section getSection(String sectionNum) {
        int index = indexOf(sectionNum);
        return index < 0 ? null : sections.get(index);
    }

    /**
     * Returns null where the section has no comment.
     */
    public String getComment(String sectionNum) {
        return comments.get(sectionNum);
    }

    /**
     * Returns null at the last section and for an unknown number.
     */
    public String getNextSectionNum(String sectionNum) {
        int index = indexOf(sectionNum);
        // With four sections, "4" is at index 3 and 3 + 1 equals the size 4, so the result is
        // null; "1" at index 0 gives "2".
        return index < 0 || index + 1 == sections.size() ? null : sections.get(index + 1).getSectionnum();
    }

    /**
     * Returns null at the first section and for an unknown number.
     */
    public String getPreviousSection(String sectionNum) {
        int index = indexOf(sectionNum);
        // index < 1 covers both an unknown number (-1) and the first section (0).
        return index < 1 ? null : sections.get(index - 1).getSectionnum();
    }

    private SharedPreferences getPreferences(Context context) {
        // The preferences file is named by the app_name_key string resource, so every call opens
        // the same file.
        return context.getSharedPreferences(context.getString(R.string.app_name_key), Context.MODE_PRIVATE);
    }

    public boolean isBookMarked(Context context, String sectionNum) {
        // An empty default set means nothing is bookmarked before the first save.
        return getPreferences(context).getStringSet(BOOKMARKS, new HashSet<>()).contains(sectionNum);
    }

    /**
     * The set is saved before the menu changes, so the shown item follows what was written.
     */
    public void addToBookmark(String sectionNum, Context context, Menu menu) {
        saveBookmark(sectionNum, context, true);
        updateBookMarkLabel(true, menu);
    }

    public void removeFromBookmark(String sectionNum, Context context, Menu menu) {
        saveBookmark(sectionNum, context, false);
        updateBookMarkLabel(false, menu);
    }

    private void saveBookmark(String sectionNum, Context context, boolean bookMarked) {
        SharedPreferences preferences = getPreferences(context);
        // The stored set must not be changed in place: it is copied first.
        Set<String> bookmarks = new HashSet<>(preferences.getStringSet(BOOKMARKS, new HashSet<>()));
        if (bookMarked) {
            bookmarks.add(sectionNum);
        } else {
            bookmarks.remove(sectionNum);
        }
        // apply() writes to disk in the background, but a read right after this already sees the
        // new set.
        preferences.edit().putStringSet(BOOKMARKS, bookmarks).apply();
    }

    /**
     * Shows the item that fits: remove for a bookmarked section, add for any other.
     */
    public void updateBookMarkLabel(boolean bookMarked, Menu menu) {
        menu.findItem(R.id.add_to_bokmark).setVisible(!bookMarked);
        menu.findItem(R.id.remove_from_bookmark).setVisible(bookMarked);
    }
}
