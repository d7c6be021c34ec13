/*
 * Response whose string map is turned into integer groups. Each key becomes an id, and each value
 * a comma-separated list of ids.
 */
package cn.midaria.model.response;

import cn.midaria.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdGroupResponse extends BaseResponse {

    Map<String, String> data;

    public void setData(Map<String, String> data) {
        this.data = CollectionUtil.nullSafe(data);
    }

    public Map<Integer, List<Integer>> getGroupedIds() {
        Map<Integer, List<Integer>> ret = new HashMap<>();
        for (Map.Entry<String, String> e : CollectionUtil.nullSafe(data).entrySet()) {
            // A key "3" with value "10,11" gives 3 -> [10, 11]. Any non-numeric part, a space as
            // in "10, 11", or an empty value throws NumberFormatException.
            ret.put(Integer.parseInt(e.getKey()), parseIntList(e.getValue()));
        }
        return ret;
    }

    private List<Integer> parseIntList(String listString) {
        String[] items = listString.split(",");
        List<Integer> ret = new ArrayList<>();
        for (String item : items) {
            ret.add(Integer.parseInt(item));
        }
        return ret;
    }

}
