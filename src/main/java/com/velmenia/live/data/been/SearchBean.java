/*
 * Models one page of search results: content holds SearchItemBean entries, and number, size and
 * totalElements carry the page data. When parcelled, the list is written first with writeList and
 * the three ints follow, and the Parcel constructor reads them in that order. Each SearchItemBean
 * in the list is parcelled through its own writeToParcel.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchBean implements Parcelable {
    /**
     * content is null on a no-arg instance until it is set. After reading from a Parcel it is
     * never null, because the constructor creates it.
     */
    public List<SearchItemBean> content;
    public int number;
    public int size;
    public int totalElements;

    public List<SearchItemBean> getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setContent(List<SearchItemBean> content) {
        this.content = content;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each item as a Parcelable, so every content entry goes through
        // SearchItemBean.writeToParcel.
        dest.writeList(this.content);
        dest.writeInt(this.number);
        dest.writeInt(this.size);
        dest.writeInt(this.totalElements);
    }

    public SearchBean() {
    }

    public SearchBean(Parcel in) {
        // A new list is created here because readList appends into an existing list.
        // SearchItemBean's class loader lets the framework find its CREATOR.
        this.content = new ArrayList<SearchItemBean>();
        in.readList(this.content, SearchItemBean.class.getClassLoader());
        this.number = in.readInt();
        this.size = in.readInt();
        this.totalElements = in.readInt();
    }

    public static final Parcelable.Creator<SearchBean> CREATOR = new Parcelable.Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel source) {
            return new SearchBean(source);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };
}
