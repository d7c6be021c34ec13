/*
 * Thin wrapper over one SharedPreferences file, either a named private file or the app's default
 * preferences, giving typed reads and writes by key. Each put opens its own editor and commits
 * synchronously, so the write is on disk when the call returns; remove and clear use apply, which
 * returns at once and writes in the background.
 */
package cn.midaria.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * 保存用户配置数据
 **/
public class PrefStore {

    private SharedPreferences prefs = null;

    public PrefStore(Context context, String prefsName) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public PrefStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }


    public void remove(String key) {
        final SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory preferences at once, so reads through prefs see the removal
        // before it reaches disk.
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public Map<String, ?> getAll(Context context) {
        return prefs.getAll();
    }


}
