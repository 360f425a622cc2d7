/*
 * Models one page of order history. number, size and totalElements describe the page, and content
 * holds that page's OrderHistory records. Each OrderHistory is a flat record of payment amounts,
 * currency unit, order number, pay time and pay type. Neither class is Parcelable; both are plain
 * mutable holders with getters and setters, and the list is stored by reference.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class OrderHistoryPageBean {

    /**
     * number is the page index, size the page size and totalElements the count across all pages.
     * The class stores these as given and does not compare them with content.
     */
    public int number;
    public int size;
    public int totalElements;
    public List<OrderHistory> content;

    public List<OrderHistory> getContent() {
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

    public void setContent(List<OrderHistory> content) {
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

    /**
     * Declared static, so instances can be created without an outer OrderHistoryPageBean.
     */
    public static class OrderHistory {

        /**
         * costAmount is a double paired with the moneyUnit string, while diamondAmount is a
         * separate int count.
         */
        public double costAmount;
        public int diamondAmount;
        public String moneyUnit;
        public String orderNo;
        /**
         * payTime is a long stored as given, and payType is an int code whose values are not
         * interpreted here.
         */
        public long payTime;
        public int payType;

        public double getCostAmount() {
            return costAmount;
        }

        public int getDiamondAmount() {
            return diamondAmount;
        }

        public String getMoneyUnit() {
            return moneyUnit;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public long getPayTime() {
            return payTime;
        }

        public int getPayType() {
            return payType;
        }

        public void setCostAmount(double costAmount) {
            this.costAmount = costAmount;
        }

        public void setDiamondAmount(int diamondAmount) {
            this.diamondAmount = diamondAmount;
        }

        public void setMoneyUnit(String moneyUnit) {
            this.moneyUnit = moneyUnit;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setPayTime(long payTime) {
            this.payTime = payTime;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }
    }
}
