/*
 * String setting kept under one key in a PrefStore. The first get() reads the stored string with
 * initial as the default, and each setValue that changes the cached value is written back with a
 * synchronous commit.
 */
package cn.midaria.prefs;

public class StringPreference extends RefreshableLazyValue<String> {
    private PrefStore store;
    private String key;

    public StringPreference(PrefStore store, String key, String initial) {
        super(initial);
        this.store = store;
        this.key = key;
    }

    @Override
    protected void onValueChanged(String value) {
        writeStored(value);
    }

    @Override
    protected String convert(String value) {
        // LazyValue passes initial here, so it is returned when the key is absent.
        return readStored(value);
    }

    protected void writeStored(String value) {
        store.putString(key, value);
    }

    protected String readStored(String defaultValue) {
        return store.getString(key, defaultValue);
    }
}
