/*
 * Page of CarInfo entries; getRecords simply returns getList.
 */
package cn.midaria.model.response;

import cn.midaria.model.CarInfo;

import java.util.List;

public class RecordPage extends PageResponse<CarInfo>{
    public List<CarInfo> getRecords() {
        return getList();
    }

}
