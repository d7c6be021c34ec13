/*
 * Response wrapper whose data is a nested Serializable VersionInfo. VersionInfo holds nine string
 * fields and adds four aliases. getUpdateType, getDownloadUrl, getVersionName and getChangeLog
 * read the same fields as getType, getDownAddress, getVersion and getUpdateDesc.
 */
package cn.midaria.model;

import java.io.Serializable;

public class VersionResult extends BaseResponse {
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public void setData(VersionInfo data) {
        this.data = data;
    }

    /**
     * Being static, it needs no enclosing VersionResult and can be serialized on its own.
     */
    public static class VersionInfo implements Serializable {
        private String updateDesc;
        private String id;
        /**
         * Held as text like the other fields; nothing here turns it into a boolean.
         */
        private String isFocused;
        private String publishedStatus;
        private String downAddress;
        private String name;
        private String releaseTime;

        public String getUpdateDesc() {
            return updateDesc;
        }

        public void setUpdateDesc(String updateDesc) {
            this.updateDesc = updateDesc;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsFocused() {
            return isFocused;
        }

        public void setIsFocused(String isFocused) {
            this.isFocused = isFocused;
        }

        public String getPublishedStatus() {
            return publishedStatus;
        }

        public void setPublishedStatus(String publishedStatus) {
            this.publishedStatus = publishedStatus;
        }

        public String getDownAddress() {
            return downAddress;
        }

        public void setDownAddress(String downAddress) {
            this.downAddress = downAddress;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(String releaseTime) {
            this.releaseTime = releaseTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * The aliases below read these same fields, so setType also changes getUpdateType and
         * setVersion also changes getVersionName.
         */
        private String type;
        private String version;

        /**
         * "2" forces the update, "1" offers it.
         */
        public String getUpdateType() {
            return type;
        }

        /**
         * Alias of getDownAddress. Like the other aliases it has no setter of its own, and it
         * changes when setDownAddress is called.
         */
        public String getDownloadUrl() {
            return downAddress;
        }

        public String getVersionName() {
            return version;
        }

        public String getChangeLog() {
            return updateDesc;
        }
    }
}
