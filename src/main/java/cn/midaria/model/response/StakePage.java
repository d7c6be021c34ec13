package cn.midaria.model.response;

import cn.midaria.model.BalanceRecord;

/**
 * 消费记录分页数据
 *
 */
public class StakePage extends PageResponse<BalanceRecord>{

}
