/*
 * Pairs a list of ContactBean entries with a separate totalElements count; nothing here keeps the
 * two consistent.
 */
package com.velmenia.live.data.been;

import com.velmenia.live.data.been.charge.ContactBean;

import java.util.List;

public class ContactListBean {

    public int totalElements;
    public List<ContactBean> content;

    public List<ContactBean> getContent() {
        return content;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setContent(List<ContactBean> content) {
        this.content = content;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }
}
