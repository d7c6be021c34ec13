// Stand-in for the Baidu Location SDK's Poi (com.baidu.location); own code written from the app's callers.
package com.baidu.location;

public final class Poi {
    private final String id;
    private final String name;

    public Poi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
