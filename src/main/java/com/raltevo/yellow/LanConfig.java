/*
 * Singleton list of languages read from the language.json asset; init must run before getAllLan or
 * getLanItem return anything, and fills a list in file order and a map keyed by area.
 */
package com.raltevo.yellow;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class LanConfig {

    private static LanConfig sInstance = new LanConfig();
    private Map<String, LanItem> mDataMap = new HashMap<String, LanItem>();
    private List<LanItem> mDataList = new ArrayList<LanItem>();

    public static LanConfig getInstance() {
        return sInstance;
    }

    public LanItem getLanItem(String key) {
        return mDataMap.get(key);
    }

    public List<LanItem> getAllLan() {
        return mDataList;
    }

    void init(Context context) {
        try {
            JSONArray array = new JSONArray(Utils.readText(context.getAssets().open("language.json")));
            for (int i = 0;i < array.length();i++) {
                JSONObject obj = array.getJSONObject(i);
                LanItem item = new LanItem();
                item.name = obj.getString("name");
                item.nativeName = obj.getString("nativeName");
                item.area = obj.getString("area");

                // flag drawable is named after the region code; "do" is a Java keyword
                String resName = item.area.split("-")[1].toLowerCase();
                if (resName.equals("do")) {
                   resName = "do_";
                }
                // The flag is found by name through reflection on R.drawable, e.g. area "en-US"
                // gives "us" and R.drawable.us.
                item.countryRes = (Integer) R.drawable.class.getDeclaredField(resName).get(null);

                // A repeated area replaces the earlier entry in the map but is added to the list
                // again.
                mDataMap.put(item.area, item);
                mDataList.add(item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    class LanItem {
        String name;
        String area;
        String nativeName;
        int countryRes;
    }
}
