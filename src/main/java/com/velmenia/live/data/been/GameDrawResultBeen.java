/*
 * Carries one game draw outcome, made of an amount, an image URL, a name, a position and two
 * result strings, and passes it between Android components as a Parcel. writeToParcel and the
 * Parcel constructor handle the six fields in the same order (int, string, string, int, string,
 * string), and CREATOR builds instances from that stream.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class GameDrawResultBeen implements Parcelable {
    public int amount;
    public String imgUrl;
    public String name;
    public int position;
    public String result;
    public String resultDetail;

    public int getAmount() {
        return amount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getResult() {
        return result;
    }

    public String getResultDetail() {
        return resultDetail;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    /**
     * Kept alongside the Parcel constructor so code can build an empty result and fill it through
     * the setters.
     */
    public GameDrawResultBeen() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeString(this.imgUrl);
        dest.writeString(this.name);
        dest.writeInt(this.position);
        dest.writeString(this.result);
        dest.writeString(this.resultDetail);
    }

    /**
     * Must read in the same order and types as writeToParcel. If position were read before name,
     * for example, the int read would consume the bytes of the name string, and every later field
     * would be wrong.
     */
    public GameDrawResultBeen(Parcel in) {
        this.amount = in.readInt();
        this.imgUrl = in.readString();
        this.name = in.readString();
        this.position = in.readInt();
        this.result = in.readString();
        this.resultDetail = in.readString();
    }

    public static final Parcelable.Creator<GameDrawResultBeen> CREATOR = new Parcelable.Creator<GameDrawResultBeen>() {
        @Override
        public GameDrawResultBeen createFromParcel(Parcel source) {
            return new GameDrawResultBeen(source);
        }

        @Override
        public GameDrawResultBeen[] newArray(int size) {
            return new GameDrawResultBeen[size];
        }
    };
}
