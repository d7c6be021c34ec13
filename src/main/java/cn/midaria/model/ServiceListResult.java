/*
 * getList returns the held list of ServiceRecord entries itself, or null if it was never set.
 */
package cn.midaria.model;

import java.util.ArrayList;

/**
 * Services around the user.
 */
public class ServiceListResult extends BaseResponse {
    private ArrayList<ServiceRecord> list;

    public ArrayList<ServiceRecord> getList() {
        return list;
    }
}
