/*
 * Null-tolerant helpers: copy, copyList and intersect always return a new modifiable collection,
 * while nullSafe returns the caller's own map when it is not null.
 */
package cn.midaria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合的空值处理、复制和交集
 */
public class CollectionUtil {

    /** null 时返回空的不可变 Map */
    public static <K, V> Map<K, V> nullSafe(Map<K, V> map) {
        // Writes through the returned map reach the caller's map, and the empty map throws on
        // modification.
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    public static <K, V> Map<K, V> emptyIfNull(Map<K, V> map) {
        return nullSafe(map);
    }

    /** 可修改的副本，null 时为空 */
    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        return new HashMap<>(nullSafe(map));
    }

    public static <T> List<T> copyList(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    /** 两个列表都含有的元素，按第一个列表的顺序 */
    public static <T> List<T> intersect(List<T> first, List<T> second) {
        List<T> result = copyList(first);
        // Matching uses equals and keeps duplicates from the first list: [a, a, b] with [a] gives
        // [a, a].
        result.retainAll(copyList(second));
        return result;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
