/*
 * Plain data holder for a live room as returned on creation: ids, room number, name, image, owner
 * details, timestamps, heartTime and a host task object, with a getter and setter for each field.
 * The fields holding counts, income, region, room type and sign flag are typed Object. No numeric
 * type is fixed for them, and each passes through as whatever was assigned.
 */
package com.velmenia.live.data.been;

public class CreateLiveRoomBean {

    /**
     * createTime, startTime and updateTime are longs; this class does not fix their unit.
     */
    public long createTime;
    /**
     * Object-typed, like the other statistics fields below. A reader must check the runtime type
     * with instanceof before casting, because a wrong cast throws ClassCastException.
     */
    public Object diamondIncome;
    public Object giftCount;
    /**
     * heartTime is a plain int, unlike the Object-typed statistics around it.
     */
    public int heartTime;
    /**
     * roomId, roomOwnerId and roomNo are separate int fields, each with its own accessors.
     */
    public int roomId;
    public int roomOwnerId;
    public int roomNo;
    public Object incFollowNum;
    public Object income;
    public Object maxPeopleNumber;
    public Object peopleNumber;
    public Object region;
    public String roomImageUrl;
    public String roomName;
    public String roomOwnerNickName;
    public String roomOwnerProfilePicture;
    public Object roomTypeId;
    public Object signFlag;
    public long startTime;
    public long updateTime;
    /**
     * Null until set; the host task object is stored as given.
     */
    public HostTaskExpDto taskDto;

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the stored Object without conversion.
     */
    public Object getDiamondIncome() {
        return diamondIncome;
    }

    public Object getGiftCount() {
        return giftCount;
    }

    public int getHeartTime() {
        return heartTime;
    }

    public Object getIncFollowNum() {
        return incFollowNum;
    }

    public Object getIncome() {
        return income;
    }

    public Object getMaxPeopleNumber() {
        return maxPeopleNumber;
    }

    public Object getPeopleNumber() {
        return peopleNumber;
    }

    public Object getRegion() {
        return region;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomImageUrl() {
        return roomImageUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public int getRoomOwnerId() {
        return roomOwnerId;
    }

    public String getRoomOwnerNickName() {
        return roomOwnerNickName;
    }

    public String getRoomOwnerProfilePicture() {
        return roomOwnerProfilePicture;
    }

    /**
     * roomTypeId is an Object, so comparing it with an int needs a type check and unboxing first.
     */
    public Object getRoomTypeId() {
        return roomTypeId;
    }

    /**
     * signFlag is returned as an Object as well, with no conversion to a boolean or int.
     */
    public Object getSignFlag() {
        return signFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public HostTaskExpDto getTaskDto() {
        return taskDto;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDiamondIncome(Object diamondIncome) {
        this.diamondIncome = diamondIncome;
    }

    public void setGiftCount(Object giftCount) {
        this.giftCount = giftCount;
    }

    public void setHeartTime(int heartTime) {
        this.heartTime = heartTime;
    }

    public void setIncFollowNum(Object incFollowNum) {
        this.incFollowNum = incFollowNum;
    }

    public void setIncome(Object income) {
        this.income = income;
    }

    public void setMaxPeopleNumber(Object maxPeopleNumber) {
        this.maxPeopleNumber = maxPeopleNumber;
    }

    public void setPeopleNumber(Object peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public void setRegion(Object region) {
        this.region = region;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomImageUrl(String roomImageUrl) {
        this.roomImageUrl = roomImageUrl;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public void setRoomOwnerId(int roomOwnerId) {
        this.roomOwnerId = roomOwnerId;
    }

    public void setRoomOwnerNickName(String roomOwnerNickName) {
        this.roomOwnerNickName = roomOwnerNickName;
    }

    public void setRoomOwnerProfilePicture(String roomOwnerProfilePicture) {
        this.roomOwnerProfilePicture = roomOwnerProfilePicture;
    }

    public void setRoomTypeId(Object roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public void setSignFlag(Object signFlag) {
        this.signFlag = signFlag;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Stores the reference passed in, so changes made later to that HostTaskExpDto show through
     * this bean.
     */
    public void setTaskDto(HostTaskExpDto taskDto) {
        this.taskDto = taskDto;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
