/*
 * Computes a value once. The first get() or resolve() runs convert on the given initial and caches
 * the result; later calls return that cache and ignore their argument.
 */
package cn.midaria.prefs;

/**
 * 首次读取时才加载的值
 **/
public class LazyValue<T> {
    protected T initial;
    protected T value;
    protected boolean loaded;

    public LazyValue(T initial) {
        this.initial = initial;
    }

    /**
     * 值类型转换
     **/
    protected T convert(T value) {
        return value;
    }

    public T get() {
        return resolve(initial);
    }

    public T resolve(T initial) {
        if (!loaded) {
            // loaded is set before convert runs, so if convert throws, later calls return null
            // without retrying.
            loaded = true;
            value = convert(initial);
        }
        return value;
    }
}
