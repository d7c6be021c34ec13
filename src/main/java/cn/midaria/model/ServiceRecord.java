package cn.midaria.model;

/**
 * A service shown on the home screen, opened as a web page.
 */
public class ServiceRecord {
    private String serviceName;
    private String url;

    public String getServiceName() {
        return serviceName;
    }

    public String getUrl() {
        return url;
    }
}
