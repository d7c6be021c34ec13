/*
 * Read-only card. getIcon and getLink are only other names for getImgUrl and getShareUrl and
 * return the same values, so either pair can be used.
 */
package cn.midaria.model;

/**
 * A share card: title, text, image and link.
 */
public class Notice {
    private String title;
    private String content;
    private String imgUrl;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIcon() {
        return getImgUrl();
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLink() {
        return getShareUrl();
    }
}
