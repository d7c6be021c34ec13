/*
 * Base for responses holding a string map, read by key through getDataField, which first replaces
 * a null map with an empty one.
 */
package cn.midaria.model.response;

import java.util.HashMap;
import java.util.Map;

public class DataHolder extends BaseResponse {

    Map<String, String> data;

    private void ensureData() {
        if (data == null) {
            data = new HashMap<>();
        }
    }

    protected String getDataField(String key) {
        ensureData();
        return data.get(key);
    }

}
