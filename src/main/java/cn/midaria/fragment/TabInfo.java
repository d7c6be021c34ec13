/*
 * Holds a tab's tag, key, fragment class and arguments, plus a slot for its fragment.
 */
package cn.midaria.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public final class TabInfo {
    public final String tag;
    public final String key;
    public final Class<?> clazz;
    /**
     * The only mutable field; it stays null until a fragment is assigned.
     */
    public Fragment fragment;
    public final Bundle args;

    public TabInfo(String tag, @NonNull String key, @NonNull Class<?> clazz, Bundle args) {
        this.tag = tag;
        this.key = key;
        this.clazz = clazz;
        this.args = args;
    }
}
