/*
 * Read-only reply holding a flag and a banner list; each MessageItem carries two image links,
 * imgUrl and imgUrlExt1, plus a subject and a target linkUrl.
 */
package cn.midaria.model;

import java.util.ArrayList;

/**
 * Home-screen banners; isShowTop 1 also shows them as a pop-up (with the imgUrlExt1 images).
 */
public class MessageListResponse extends BaseResponse {
    /**
     * An int, so an unset flag reads 0, which is not the pop-up value 1.
     */
    private int isShowTop;
    private ArrayList<MessageItem> list;

    public int getIsShowTop() {
        return isShowTop;
    }

    public ArrayList<MessageItem> getList() {
        return list;
    }

    public static class MessageItem {
        private String subject;
        private String imgUrl;
        private String imgUrlExt1;
        private String linkUrl;

        public String getSubject() {
            return subject;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgUrlExt1() {
            return imgUrlExt1;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
