/*
 * Resolves the app's channel string once per process and keeps it in a static cache. It first
 * tries default shared preferences, accepting the stored value only when it was saved under the
 * installed version code. Failing that, it reads the name of a META-INF entry inside the installed
 * APK and saves the result together with the current version code. Because of the version check,
 * an install with a different version code rereads the APK instead of using the old saved value.
 */
package cn.midaria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    private static final String CHANNEL_KEY         = "cztchannel";
    private static final String CHANNEL_VERSION_KEY = "cztchannel_version";

    /**
     * Shared by all callers. Once it holds a non-empty value, every call returns it without
     * touching preferences or the APK. An empty result is not treated as a hit, so the lookup runs
     * again on the next call.
     */
    private static String cachedChannel = null;

    public static String getChannel(Context context) {
        return resolveChannel(context, "");
    }

    /**
     * Sources are tried in a fixed order: cache, then saved preferences, then the APK. The def
     * value is returned only when all three are empty, and it is never cached or saved.
     */
    public static String resolveChannel(Context context, String def) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        cachedChannel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }

        return def;
    }

    private static String readChannelFromApk(Context context, String channelKey) {
        String ret = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String keyStr = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry in the zip's enumeration order wins; any later matches
                // are ignored.
                if (entryName.startsWith(keyStr)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: the entry "META-INF/cztchannel_abc_1" splits into three parts, and the
        // substring after the first part plus its underscore gives "abc_1". A name with no
        // underscore, or no match at all (ret is ""), yields one part and so returns "".
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        } else {
            return "";
        }
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(CHANNEL_KEY, channel);
        // The version code is stored next to the channel so that loadSavedChannel can reject the
        // value after the installed version changes; commit writes synchronously.
        edit.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        edit.commit();
    }

    private static String loadSavedChannel(Context context) {
        String channel = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks both a failed package lookup and a missing saved version, so either case
        // returns "" and forces the APK to be read.
        int currVersion = getVersionCode(context);
        if (currVersion == -1) {
            return channel;
        }
        int savedVersion = prefs.getInt(CHANNEL_VERSION_KEY, -1);
        if (savedVersion == -1) {
            return channel;
        }
        if (currVersion != savedVersion) {
            return channel;
        }

        channel = prefs.getString(CHANNEL_KEY, "");

        return channel;
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
