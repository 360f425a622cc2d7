/*
 * Describes one gift resource by gift id, source URL, version number and file name, exposed
 * through plain accessors and a toString for logging.
 */
package com.velmenia.live.data.been;

public class GiftVersionInfoListbean {

    /**
     * Has no setter, so it can only be filled by writing the public field directly. toString reads
     * it through getFileName.
     */
    public String fileName;
    public int giftId;
    public String srcUrl;
    public int version;

    public String getFileName() {
        return fileName;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "GiftVersionInfoListbean{" +
                "giftId=" + giftId +
                ", srcUrl='" + srcUrl + '\'' +
                ", version=" + version +
                ", fileName='" + getFileName() + '\'' +
                '}';
    }
}
