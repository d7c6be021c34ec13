/*
 * Response wrapper whose map field carries a MapInfo through plain accessors.
 */
package cn.midaria.model;

public class MapResult extends BaseResponse {
    private MapInfo map;

    public MapInfo getMap() {
        return map;
    }

    public void setMap(MapInfo map) {
        this.map = map;
    }

}
