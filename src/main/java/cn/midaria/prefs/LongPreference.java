/*
 * Long setting kept under one key in a PrefStore. The first get() reads the stored long with
 * initial as the default, and setValue writes back only values that differ from the cache.
 */
package cn.midaria.prefs;

public class LongPreference extends RefreshableLazyValue<Long> {
    private PrefStore store;
    private String key;

    public LongPreference(PrefStore store, String key, long initial) {
        super(initial);
        this.key = key;
        this.store = store;
    }

    protected Long readStored(Long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    protected void writeStored(Long value) {
        // Unboxing here means setValue(null) throws NullPointerException.
        store.putLong(key, value);
    }

    @Override
    protected void onValueChanged(Long value) {
        writeStored(value);
    }

    @Override
    protected Long convert(Long value) {
        return readStored(value);
    }
}
