package cn.midaria.model.response;

import cn.midaria.model.CarInfo;

/**
 * Paged list of CarInfo. Paging fields and hasNextPage come from PageResponse.
 */
public class RecordPage extends PageResponse<CarInfo>{

}
