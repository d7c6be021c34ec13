/*
 * getList hands out the held ArrayList itself, or null if never set.
 */
package cn.midaria.model;

import java.util.ArrayList;

/**
 * Photos of a car.
 */
public class ImageListResult extends BaseResponse {
    private ArrayList<ImageInfo> list;

    public ArrayList<ImageInfo> getList() {
        return list;
    }
}
