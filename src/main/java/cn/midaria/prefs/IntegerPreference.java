/*
 * Integer setting kept under one key in a PrefStore. The first get() reads the stored int, falling
 * back to initial, and only setValue calls that change the cached value are written back.
 */
package cn.midaria.prefs;

public class IntegerPreference extends RefreshableLazyValue<Integer> {
    private PrefStore store;
    private String key;

    public IntegerPreference(PrefStore store, String key, int initial) {
        super(initial);
        this.key = key;
        this.store = store;
    }

    protected Integer readStored(Integer defaultValue) {
        return store.getInt(key, defaultValue);
    }

    protected void writeStored(Integer value) {
        // Unboxing here means setValue(null) throws NullPointerException.
        store.putInt(key, value);
    }

    @Override
    protected void onValueChanged(Integer value) {
        writeStored(value);
    }

    @Override
    protected Integer convert(Integer value) {
        return readStored(value);
    }
}
