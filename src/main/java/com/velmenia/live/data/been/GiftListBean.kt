/*
 * Holds one gift entry's price, image and resource links, names, paging position, selection state
 * and related counters, and moves it across Android Parcels. The secondary constructor reads
 * fields in exactly the order writeToParcel writes them. The two nullable Ints and the name list
 * are each preceded by a 1/0 presence flag. getGiftNameByLanguage picks a display name from the
 * nested language list and falls back to giftName.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable
import app.live.LocaleManager

/**
 * @param id : 礼物id
 * @param giftPrice : 礼物价格
 * @param giftImgUrl : 礼物图片地址
 * @param srcUrl : 礼物资源包地址
 *
 * @param giveAmount : 赠送数量
 * @param position : 位置
 */
data class GiftListBean(var id: Int = 0,
                        val giftPrice: Int? = 0,
                        var giftImgUrl: String? = null,
        // 资源包链接
                         var srcUrl: String? = null,
                        var giftName: String? = null,
                        // can lucky send，1:true
                        val lucky: Int? = null,
                        var count: Int = 0,
                        var giveAmount: Int = 1,
                        var isChecked: Boolean = false,
            // 页码
                        var page: Int = 0,
        // 当前页位置
                        var position: Int = 0,
        /**
         * @param evensend : 0：不是天赠道具， 1： 天赠道具。
         */
                        var evensend: String? = null,
        /**
         * @param giftType : 0：礼物 100：爵位 200：超凡礼物（宝箱） 300：光翼（特权） 400：au小屋 1000：点赞
         * @param sendType : 1：点赞 2：喊话';
         */
                        var giftType: Int = 0,
                        var sendType: Int = 0,
        /**
         * @param goldBalance : 魂币数量
         */
                        var goldBalance: Int = 0 ,
        /**
         * @param giftNameList : 多语言
         */
                        var giftNameList: List<GiftNameLanguage>? = null,
        /**
         * @param relationType : 语音房关系类型
         * 1001 房主
         * 1002 超管
         * 1003 管理员
         * 1004 贵族
         * 1005 普通件会d((- -))b
         */
                        var relationType: String? = null,
                        var expireTime: Long = 0,
) : Parcelable {


  /**
   * A language and name pair, parcelled as two strings with language first and name second.
   */
  data class GiftNameLanguage(
          var language: String? = null,
          var name: String? = null
  ):Parcelable{
    /**
     * Reads the two strings in the same order writeToParcel writes them, so the values do not get
     * swapped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(language)
      parcel.writeString(name)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<GiftNameLanguage> {
      override fun createFromParcel(parcel: Parcel): GiftNameLanguage {
        return GiftNameLanguage(parcel)
      }

      override fun newArray(size: Int): Array<GiftNameLanguage?> {
        return arrayOfNulls(size)
      }
    }

  }

  /**
   * The fallback chain is a non-empty name matching LocaleManager.getLanguage(), then a non-empty
   * "en" name, then giftName, then "". Example: with list [("en","Rose")] and language "ar", the
   * result is "Rose". If that name were "", the result would be giftName.
   */
  fun getGiftNameByLanguage():String{
    return giftNameList?.find { it.language == LocaleManager.getLanguage() }?.name?.takeIf { it.isNotEmpty() } ?:
    giftNameList?.find { it.language == "en"}?.name?.takeIf { it.isNotEmpty() }  ?: giftName ?: ""
  }


  /**
   * Every read here must match writeToParcel's order and type one for one. A field added in one
   * place but not the other shifts every later read.
   */
  constructor(parcel: Parcel) : this(
          parcel.readInt(),
          parcel.readInt().let {
            // A flag of 0 means the value was null when written, so no Int follows and the field
            // is restored as null rather than its default 0.
            if (it != 0) parcel.readInt() else null
          },
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readInt().let {
            if (it != 0) parcel.readInt() else null
          },
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt() != 0,
          parcel.readInt(),
          parcel.readInt(),
          parcel.readString(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt().let {
            // Example: a two-entry list is written as 1, 2, then four strings, and this reads back
            // two entries. A written size of 0 gives 1..0, which is an empty list, not null.
            if(it != 0 ) {
              // presence flag is followed by the element count
              (1..parcel.readInt()).map {
                GiftNameLanguage.createFromParcel(parcel)
              }
            }else{
              null
            }
          },
          parcel.readString(),
          parcel.readLong()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    // The let block yields Unit, which is non-null, so the invoked lambda after ?: runs only when
    // giftPrice is null. In that case it writes the 0 flag alone.
    giftPrice?.let {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: {
      parcel.writeInt(0)
    }()

    parcel.writeString(giftImgUrl)
    parcel.writeString(srcUrl)
    parcel.writeString(giftName)

    lucky?.let {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: {
      parcel.writeInt(0)
    }()

    parcel.writeInt(count)
    parcel.writeInt(giveAmount)
    // The Boolean is stored as 1 or 0 and read back with != 0.
    parcel.writeInt(if (isChecked) 1 else 0)
    parcel.writeInt(page)
    parcel.writeInt(position)
    parcel.writeString(evensend)
    parcel.writeInt(giftType)
    parcel.writeInt(sendType)
    parcel.writeInt(goldBalance)

    // Writes the flag, then the size, then each entry through its own writeToParcel, which matches
    // the reader's loop.
    giftNameList?.let {
      parcel.writeInt(1)
      parcel.writeInt(it.size)
      it.forEach { itd ->
        itd.writeToParcel(parcel, 0)
      }
    } ?: {
      parcel.writeInt(0)
    }()

    parcel.writeString(relationType)
    parcel.writeLong(expireTime)


  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android uses CREATOR to rebuild instances and arrays from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<GiftListBean> {
    override fun createFromParcel(parcel: Parcel): GiftListBean {
      return GiftListBean(parcel)
    }

    override fun newArray(size: Int): Array<GiftListBean?> {
      return arrayOfNulls(size)
    }
  }
}
