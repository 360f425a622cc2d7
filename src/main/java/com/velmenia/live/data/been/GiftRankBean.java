/*
 * Holds one page of gift records for a ranking: the page index, page size, total element count and
 * a list of entries. Each entry describes one gift passed from one member to another, with price,
 * amount, levels and the receiver's room. Unlike the other page beans here it is not Parcelable,
 * so it is filled and read only through its public fields or accessors. toString prints the page
 * and each entry through ContentBean.toString.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class GiftRankBean{

    public int number;
    public int size;
    public int totalElements;
    /**
     * Left null until set. getContent returns it unchanged, so callers must check for null before
     * iterating.
     */
    public List<ContentBean> content;

    public List<ContentBean> getContent() {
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

    public void setContent(List<ContentBean> content) {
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
    public String toString() {
        // content is concatenated as a List, whose toString calls each ContentBean.toString, so a
        // long page produces a long string.
        return "GiftRankBean{" +
                "number=" + number +
                ", size=" + size +
                ", totalElements=" + totalElements +
                ", content=" + content +
                '}';
    }

    /**
     * One gift record pairing a giver and a receiver. The give fields describe the sender and the
     * receive fields the recipient. identity, isFollowMember, vipLevel and liveStatus are int
     * codes kept as received, with no range checks.
     */
    public static class ContentBean {
        public String giveMemberNickName;
        public String receiveMemberNickName;
        public String headframeUrl;
        /**
         * Kept as a long, so values beyond the int range are not truncated.
         */
        public long createTime;
        public int giftId;
        public String giftName;
        public int giftPrice;
        public int giveAmount;
        /**
         * Member ids are ints here, while GiftTopThreeBean keeps its giver id as a String.
         * Comparing ids across the two types needs a conversion.
         */
        public int giveMemberId;
        public int giveMemberLevel;
        public String giveProfilePicture;
        public int id;
        public int identity;
        public int isFollowMember;
        public int receiveMemberId;
        public int receiveMemberLevel;
        public String receiveProfilePicture;
        /**
         * Null unless set. toString leaves it out, so logged records do not show the room.
         */
        public LiveListPageBean.LiveItemPageBean roomInfo;
        public int totalNumber;
        public int vipLevel;
        /**
         * Starts at 1 for new instances, so a record whose source never sets it reads as 1 rather
         * than 0.
         */
        public int liveStatus = 1;

        /**
         * The getters return fields unchanged. Strings and roomInfo are null when the source left
         * them unset.
         */
        public long getCreateTime() {
            return createTime;
        }

        public int getGiftId() {
            return giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public int getGiftPrice() {
            return giftPrice;
        }

        public int getGiveAmount() {
            return giveAmount;
        }

        public int getId() {
            return id;
        }

        public int getIdentity() {
            return identity;
        }

        public int getIsFollowMember() {
            return isFollowMember;
        }

        public int getReceiveMemberId() {
            return receiveMemberId;
        }

        public int getReceiveMemberLevel() {
            return receiveMemberLevel;
        }

        public String getReceiveProfilePicture() {
            return receiveProfilePicture;
        }

        public LiveListPageBean.LiveItemPageBean getRoomInfo() {
            return roomInfo;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public String getGiveProfilePicture() {
            return giveProfilePicture;
        }

        public int getGiveMemberId() {
            return giveMemberId;
        }

        public int getGiveMemberLevel() {
            return giveMemberLevel;
        }

        public String getGiveMemberNickName() {
            return giveMemberNickName;
        }

        public String getReceiveMemberNickName() {
            return receiveMemberNickName;
        }

        public String getHeadframeUrl() {
            return headframeUrl;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public int getLiveStatus() {
            return liveStatus;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public void setGiftPrice(int giftPrice) {
            this.giftPrice = giftPrice;
        }

        public void setGiveAmount(int giveAmount) {
            this.giveAmount = giveAmount;
        }

        public void setGiveProfilePicture(String giveProfilePicture) {
            this.giveProfilePicture = giveProfilePicture;
        }

        public void setGiveMemberId(int giveMemberId) {
            this.giveMemberId = giveMemberId;
        }

        public void setGiveMemberLevel(int giveMemberLevel) {
            this.giveMemberLevel = giveMemberLevel;
        }

        public void setGiveMemberNickName(String giveMemberNickName) {
            this.giveMemberNickName = giveMemberNickName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIdentity(int identity) {
            this.identity = identity;
        }

        public void setIsFollowMember(int isFollowMember) {
            this.isFollowMember = isFollowMember;
        }

        public void setReceiveMemberId(int receiveMemberId) {
            this.receiveMemberId = receiveMemberId;
        }

        public void setReceiveMemberLevel(int receiveMemberLevel) {
            this.receiveMemberLevel = receiveMemberLevel;
        }

        public void setReceiveMemberNickName(String receiveMemberNickName) {
            this.receiveMemberNickName = receiveMemberNickName;
        }

        public void setReceiveProfilePicture(String receiveProfilePicture) {
            this.receiveProfilePicture = receiveProfilePicture;
        }

        public void setTotalNumber(int totalNumber) {
            this.totalNumber = totalNumber;
        }

        public void setHeadframeUrl(String headframeUrl) {
            this.headframeUrl = headframeUrl;
        }

        public void setRoomInfo(LiveListPageBean.LiveItemPageBean roomInfo) {
            this.roomInfo = roomInfo;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public void setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
        }

        @Override
        public String toString() {
            // The text covers the give and receive fields, the gift details and the counts. id is
            // printed under the label equipmentId, so search logs for that label rather than for
            // id. headframeUrl, roomInfo and vipLevel are not included.
            return "ContentBean{" +
                    "createTime=" + createTime +
                    ", giftId=" + giftId +
                    ", giftName='" + giftName + '\'' +
                    ", giftPrice=" + giftPrice +
                    ", giveAmount=" + giveAmount +
                    ", giveMemberId=" + giveMemberId +
                    ", giveMemberLevel=" + giveMemberLevel +
                    ", giveMemberNickName='" + giveMemberNickName + '\'' +
                    ", giveProfilePicture='" + giveProfilePicture + '\'' +
                    ", equipmentId=" + id +
                    ", identity=" + identity +
                    ", isFollowMember=" + isFollowMember +
                    ", receiveMemberId=" + receiveMemberId +
                    ", receiveMemberLevel=" + receiveMemberLevel +
                    ", receiveMemberNickName='" + receiveMemberNickName + '\'' +
                    ", receiveProfilePicture='" + receiveProfilePicture + '\'' +
                    ", totalNumber=" + totalNumber +
                    "', liveStatus='" + liveStatus +
                    "', liveStatus='" + liveStatus +
                    '}';
        }
    }
}
