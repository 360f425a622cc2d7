/*
 * Wraps a count together with one page of contribution records, and both the wrapper and the page
 * can travel as Parcels. GiftCountBean writes its count and then nests the page with
 * writeParcelable. GiftPageData writes its three page counters and then the records as a typed
 * list, which is rebuilt with ContributionBean.CREATOR.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftCountBean implements Parcelable {

    public int count;
    public GiftPageData data;

    public static class GiftPageData implements Parcelable{

        public int number;
        public int size;
        public int totalElements;
        public List<ContributionBean> content;

        public List<ContributionBean> getContent() {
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

        public void setContent(List<ContributionBean> content) {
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

        public GiftPageData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.number);
            dest.writeInt(this.size);
            dest.writeInt(this.totalElements);
            // writeTypedList stores only each element's contents, not its class name, so the
            // reader must already know the element type. The matching createTypedArrayList
            // supplies that type through ContributionBean.CREATOR.
            dest.writeTypedList(this.content);
        }

        public GiftPageData(Parcel in) {
            this.number = in.readInt();
            this.size = in.readInt();
            this.totalElements = in.readInt();
            // createTypedArrayList returns null when a null list was written, so content can be
            // null after unparcelling. Lists read with readList into a new ArrayList cannot be
            // null this way.
            this.content = in.createTypedArrayList(ContributionBean.CREATOR);
        }

        public static final Creator<GiftPageData> CREATOR = new Creator<GiftPageData>() {
            @Override
            public GiftPageData createFromParcel(Parcel source) {
                return new GiftPageData(source);
            }

            @Override
            public GiftPageData[] newArray(int size) {
                return new GiftPageData[size];
            }
        };
    }

    public int getCount() {
        return count;
    }

    public GiftPageData getData() {
        return data;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(GiftPageData data) {
        this.data = data;
    }

    public GiftCountBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // writeParcelable writes the class name first and then the object, and it also accepts a
        // null data. The constructor must read it back with readParcelable in the same position,
        // after the count.
        dest.writeParcelable(this.data, flags);
    }

    public GiftCountBean(Parcel in) {
        this.count = in.readInt();
        // The class loader of GiftPageData is used to find the class named in the stream. A null
        // page written by writeToParcel comes back as null.
        this.data = in.readParcelable(GiftPageData.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftCountBean> CREATOR = new Parcelable.Creator<GiftCountBean>() {
        @Override
        public GiftCountBean createFromParcel(Parcel source) {
            return new GiftCountBean(source);
        }

        @Override
        public GiftCountBean[] newArray(int size) {
            return new GiftCountBean[size];
        }
    };
}
