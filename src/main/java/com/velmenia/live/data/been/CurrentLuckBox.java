/*
 * Holds the state of the current luck box: two BigDecimal amounts, an end time, a win flag, and a
 * list of entries that each pair a gift diamond value with a luck level.
 */
package com.velmenia.live.data.been;

import java.math.BigDecimal;
import java.util.List;

public class CurrentLuckBox {

    /**
     * BigDecimal keeps current and nextDiamondPool exact. Compare them with compareTo, because
     * equals also checks scale, so 1.0 and 1.00 are not equal.
     */
    public BigDecimal current;
    public BigDecimal nextDiamondPool;
    public long boxEndTime;
    public int winFlag;
    public List<LuckBoxRespSubDto> boxList;

    public long getBoxEndTime() {
        return boxEndTime;
    }

    public List<LuckBoxRespSubDto> getBoxList() {
        return boxList;
    }

    public BigDecimal getCurrent() {
        return current;
    }

    public BigDecimal getNextDiamondPool() {
        return nextDiamondPool;
    }

    public int getWinFlag() {
        return winFlag;
    }

    public void setBoxEndTime(long boxEndTime) {
        this.boxEndTime = boxEndTime;
    }

    public void setBoxList(List<LuckBoxRespSubDto> boxList) {
        this.boxList = boxList;
    }

    public void setCurrent(BigDecimal current) {
        this.current = current;
    }

    public void setNextDiamondPool(BigDecimal nextDiamondPool) {
        this.nextDiamondPool = nextDiamondPool;
    }

    public void setWinFlag(int winFlag) {
        this.winFlag = winFlag;
    }

    /**
     * Non-static inner class: creating one outside CurrentLuckBox needs an existing instance
     * (outer.new LuckBoxRespSubDto()), and each entry keeps a reference to that outer object.
     */
    public class LuckBoxRespSubDto {

        public int giftDiamond;
        public int luckLevel;

        public int getGiftDiamond() {
            return giftDiamond;
        }

        public int getLuckLevel() {
            return luckLevel;
        }

        public void setGiftDiamond(int giftDiamond) {
            this.giftDiamond = giftDiamond;
        }

        public void setLuckLevel(int luckLevel) {
            this.luckLevel = luckLevel;
        }
    }
}
