/*
 * Adds a setter to LazyValue. setValue marks the value loaded and, only when the new value differs
 * by a null-safe compare, stores it and calls onValueChanged; refresh sends the constructor's
 * initial through the same path.
 */
package cn.midaria.prefs;

import com.squareup.okhttp.internal.Util;

/**
 * 可刷新对象
 **/
public class RefreshableLazyValue<T> extends LazyValue<T> implements Refreshable {
    public RefreshableLazyValue(T initial) {
        super(initial);
    }

    protected void onValueChanged(T value) {
    }

    public void setValue(T value) {
        loaded = true;
        if (!Util.equal(this.value, value)) {
            this.value = value;
            onValueChanged(value);
        }
    }

    @Override
    public void refresh() {
        // In the preference subclasses this writes initial to the store when it differs from the
        // cache; before any get() the cache is null, so a non-null initial is always written.
        setValue(initial);
    }
}
