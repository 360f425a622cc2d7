/*
 * Plain holder for an int newFlag and a list of GiftListBean entries; detailList stays null until
 * a setter or deserializer fills it.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class BagGiftListBean {

    public int newFlag;
    public List<GiftListBean> detailList;

    public List<GiftListBean> getDetailList() {
        return detailList;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setDetailList(List<GiftListBean> detailList) {
        this.detailList = detailList;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }
}
