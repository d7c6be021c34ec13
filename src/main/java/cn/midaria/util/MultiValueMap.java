/*
 * Maps each key to a list of distinct values, backed by a HashMap of ArrayLists. put creates a
 * key's list on first use and skips values already present by equals. Removing values can leave
 * empty lists that still count as keys. get, entrySet, keySet and values return the internal
 * collections themselves, so changes made through them change the map.
 */
package cn.midaria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 这是一个为解决一键多值，多值的map
 */
public class MultiValueMap<K, V> {
    private HashMap<K, ArrayList<V>> map;

    public MultiValueMap() {
        this(8);
    }

    public MultiValueMap(int initialCapacity) {
        // Capacities below 8 are raised to 8.
        map = new HashMap<K, ArrayList<V>>(initialCapacity < 8 ? 8 : initialCapacity);
    }

    /**
     * 清空列表
     */
    public void clear() {
        map.clear();
    }

    /**
     * 是否包含key
     */
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * 是否包含value，检查所有非空的值列表
     */
    public boolean containsValue(V value) {
        boolean result = false;

        // Scans every key's list, so the cost grows with the total number of values.
        for (Map.Entry<K, ArrayList<V>> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(value)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 所有项
     *
     * @return
     */
    public Set<Map.Entry<K, ArrayList<V>>> entrySet() {
        return map.entrySet();
    }

    /**
     * 获取多个值
     *
     * @param key
     * @return
     */
    public ArrayList<V> get(K key) {
        // Returns null for an unknown key, and otherwise the live internal list.
        return map.get(key);
    }

    /**
     * 字典是否为空
     *
     * @return
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * 获取所有键
     *
     * @return
     */
    public Set<K> keySet() {
        return map.keySet();
    }

    /**
     * 添加一个值
     *
     * @param key
     * @param value
     */
    public void put(K key, V value) {
        ArrayList<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        // contains is a linear scan. Adding "a" twice under one key keeps one copy, but the same
        // value under two keys is stored in both.
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public ArrayList<V> remove(K key) {
        return map.remove(key);
    }

    public void removeValue(K key, V value) {
        ArrayList<V> values = map.get(key);
        if (values != null) {
            // Removes one occurrence. An emptied list stays under its key, so containsKey stays
            // true and size still counts it.
            values.remove(value);
        }
    }

    public void removeValueFromAll(V value) {
        for (Map.Entry<K, ArrayList<V>> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().remove(value);
            }
        }
    }

    /**
     * 字典大小
     */
    public int size() {
        // Counts keys, not values.
        return map.size();
    }

    /**
     * 所有值
     */
    public Collection<ArrayList<V>> values() {
        return map.values();
    }
}
