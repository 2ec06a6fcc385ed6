/*
 * Keeps two independent search histories, general and document, stored as JSON string arrays in
 * preferences through SpUtils. Each is capped at five entries with the newest first. The add
 * methods read the stored list, move or insert the new term at the front, trim it and write it
 * back. The getters parse the same JSON into a fresh list, which is empty when nothing is stored.
 * hasKeyList filters a list by a case-insensitive substring.
 */
package edu.melvora.swant.view;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrinix.ykt.App;

import edu.melvora.swant.util.SpUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * @Description: 历史记录
 */
public class HistoryRecordUtil {

    /**
     * Created on the first read and then reused; writes go through JSONArray instead, so a write
     * never creates it.
     */
    private static Gson gson;
    /**
     * Preference keys for the two histories; deleting one history leaves the other in place.
     */
    private static final String SEARCH_RECORD = "search_record";
    private static final String DOCUMENT_SEARCH_RECORD = "document_search_record";


    public static ArrayList<String> getHistoryRecord() {
        ArrayList<String> arrayList = new ArrayList<>();
        // The empty default means there is no history yet, which skips parsing and returns an
        // empty list.
        String search_record = SpUtils.readString(App.instance.getApplicationContext(), SEARCH_RECORD, "");
        if (!TextUtils.isEmpty(search_record)) {
            if (gson == null)
                gson = new Gson();
            ArrayList<String> arrayData = gson.fromJson(search_record, new TypeToken<ArrayList<String>>() {
            }.getType());
            arrayList.addAll(arrayData);
        }
        return arrayList;
    }

    public static ArrayList<String> getDocumentHistoryRecord() {
        ArrayList<String> arrayList = new ArrayList<>();
        String search_record = SpUtils.readString(App.instance.getApplicationContext(), DOCUMENT_SEARCH_RECORD, "");
        if (!TextUtils.isEmpty(search_record)) {
            if (gson == null)
                gson = new Gson();
            ArrayList<String> arrayData = gson.fromJson(search_record, new TypeToken<ArrayList<String>>() {
            }.getType());
            arrayList.addAll(arrayData);
        }
        return arrayList;
    }

    public static LinkedList<String> getHistoryRecordToLinkList() {
        LinkedList<String> arrayList = new LinkedList<>();
        String search_record = SpUtils.readString(App.instance.getApplicationContext(), SEARCH_RECORD, "");
        if (!TextUtils.isEmpty(search_record)) {
            if (gson == null)
                gson = new Gson();
            // The LinkedList form lets the add method remove from the end and insert at the front.
            LinkedList<String> arrayData = gson.fromJson(search_record, new TypeToken<LinkedList<String>>() {
            }.getType());
            arrayList.addAll(arrayData);
        }
        return arrayList;
    }

    public static LinkedList<String> getDocumentHistoryRecordToLinkList() {
        LinkedList<String> arrayList = new LinkedList<>();
        String search_record = SpUtils.readString(App.instance.getApplicationContext(), DOCUMENT_SEARCH_RECORD, "");
        if (!TextUtils.isEmpty(search_record)) {
            if (gson == null)
                gson = new Gson();
            LinkedList<String> arrayData = gson.fromJson(search_record, new TypeToken<LinkedList<String>>() {
            }.getType());
            arrayList.addAll(arrayData);
        }
        return arrayList;
    }


    public static void addSearchHistoryRecord(String desc) {
        if (TextUtils.isEmpty(desc))
            return;
        LinkedList<String> historyRecord = getHistoryRecordToLinkList();
        // Removing any earlier copy before adding at the front keeps terms unique and moves a
        // repeated search to the top: adding a to stored [b, a, c] gives [a, b, c].
        historyRecord.remove(desc);
        historyRecord.addFirst(desc);
        // Keeps at most five terms by dropping the oldest: adding f to [e, d, c, b, a] gives [f,
        // e, d, c, b].
        while (historyRecord.size() > 5)
            historyRecord.removeLast();
        // JSONArray serialises the list as a JSON array of strings, the form the getters parse
        // with Gson.
        JSONArray jsonArray = new JSONArray(historyRecord);
        SpUtils.writeString(App.instance.getApplicationContext(), SEARCH_RECORD, jsonArray.toString());
    }

    public static void addDocumentSearchHistoryRecord(String desc) {
        if (TextUtils.isEmpty(desc))
            return;
        LinkedList<String> historyRecord = getDocumentHistoryRecordToLinkList();
        // Same removal, move to the front and trim as addSearchHistoryRecord, under the document
        // key.
        historyRecord.remove(desc);
        historyRecord.addFirst(desc);
        while (historyRecord.size() > 5)
            historyRecord.removeLast();
        JSONArray jsonArray = new JSONArray(historyRecord);
        SpUtils.writeString(App.instance.getApplicationContext(), DOCUMENT_SEARCH_RECORD, jsonArray.toString());
    }


    public static void delAllSearchHistoryRecord() {
        // Removes only the general history key; the other preferences in the file stay.
        SpUtils.clearOne(App.instance.getApplicationContext(), SEARCH_RECORD);
    }

    public static void delDocumentAllSearchHistoryRecord() {
        SpUtils.clearOne(App.instance.getApplicationContext(), DOCUMENT_SEARCH_RECORD);
    }

    //去重
    private static void removeDuplicate(ArrayList<String> list) {
        if (list == null || list.size() == 0)
            return;
        // LinkedHashSet keeps the first occurrence of each string in its original order, so [a, b,
        // a] becomes [a, b].
        LinkedHashSet<String> set = new LinkedHashSet<String>(list.size());
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    //获取相关
    public static ArrayList<String> hasKeyList(ArrayList<String> sourceData, String key) {
        // Returns null for a null or empty source but an empty list when nothing matches, so
        // callers must handle both.
        if (sourceData == null || sourceData.size() == 0)
            return null;
        ArrayList<String> newArray = new ArrayList<>();
        for (String text : sourceData) {
            // Both sides are lowercased before the containment test, so key "JA" matches "java"
            // and "Ninja".
            if (text.toLowerCase().contains(key.toLowerCase()))
                newArray.add(text);
        }
        return newArray;
    }
}
