/*
 * Serializable holder of two file URL strings, of which only fastdfsUrl has accessors.
 */
package cn.midaria.model;

import java.io.Serializable;

public class FileUrlInfo implements Serializable {
    public String getFastdfsUrl() {
        return fastdfsUrl;
    }

    public void setFastdfsUrl(String fastdfsUrl) {
        this.fastdfsUrl = fastdfsUrl;
    }

    private String fastdfsUrl;
    private String fileUrl;
}
