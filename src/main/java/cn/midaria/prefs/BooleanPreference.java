/*
 * Boolean setting kept under one key in a PrefStore. The first get() reads the stored value with
 * the constructor's initial as the default, and each setValue that changes the cached value writes
 * it back.
 */
package cn.midaria.prefs;

public class BooleanPreference extends RefreshableLazyValue<Boolean> {
    private PrefStore store;
    private String key;

    public BooleanPreference(PrefStore store, String key, boolean initial) {
        super(initial);
        this.key = key;
        this.store = store;
    }

    protected Boolean readStored(Boolean defaultValue) {
        // getBoolean takes a primitive, so a null default or a null setValue would throw on
        // unboxing.
        return store.getBoolean(key, defaultValue);
    }

    protected void writeStored(Boolean value) {
        store.putBoolean(key, value);
    }

    @Override
    protected void onValueChanged(Boolean value) {
        writeStored(value);
    }

    @Override
    protected Boolean convert(Boolean value) {
        // LazyValue passes initial here, so initial is returned when the key is absent.
        return readStored(value);
    }
}
