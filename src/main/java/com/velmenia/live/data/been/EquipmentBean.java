/*
 * Describes an equipment item with type, name, two price fields, image, display style and an
 * ownership flag exposed as a boolean.
 */
package com.velmenia.live.data.been;

/**
 * 装备
 */

public class EquipmentBean {

    public int equipmentType;                  // 装备类型
    public String equipmentName;
    /**
     * Two separate prices, a float equipmentBasePrice and a long basePrice, each with its own
     * accessors; nothing here keeps them in step.
     */
    public float equipmentBasePrice;           // 价格
    public long basePrice;
    public int equipmentId;
    public String imgUrl;                      // 地址
    public int showStyle;
    /**
     * Stored ownership state; isOwned and setOwned are its boolean view.
     */
    public int holdingFlag;

    /**
     * 是否拥有
     */
    public boolean isOwned() {
        // Only the value 1 counts as owned, so 0, 2 or any other value reads as not owned.
        return 1 == holdingFlag;
    }

    public long getBasePrice() {
        return basePrice;
    }

    public float getEquipmentBasePrice() {
        return equipmentBasePrice;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public int getEquipmentType() {
        return equipmentType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setBasePrice(long basePrice) {
        this.basePrice = basePrice;
    }

    public void setEquipmentBasePrice(float equipmentBasePrice) {
        this.equipmentBasePrice = equipmentBasePrice;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setEquipmentType(int equipmentType) {
        this.equipmentType = equipmentType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOwned(boolean b) {
        // Writes 1 for true and 0 for false, so isOwned afterwards returns what was set.
        this.holdingFlag = b ? 1 : 0;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
