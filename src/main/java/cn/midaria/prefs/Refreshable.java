package cn.midaria.prefs;

/**
 * 可刷新对象
 **/
public interface Refreshable {
    /** 刷新 **/
    void refresh();
}
