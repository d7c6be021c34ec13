package cn.midaria.model;

/**
 * One car photo, a stored file whose fastdfsUrl is the image.
 */
public class ImageInfo extends FileUrlInfo {

    public String getUrl() {
        return getFastdfsUrl();
    }
}
