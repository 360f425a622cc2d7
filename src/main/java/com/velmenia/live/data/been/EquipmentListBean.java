package com.velmenia.live.data.been;

import java.util.List;

// The equipment on sale in the shop (equipmentApi/getEquipmentShop).
public class EquipmentListBean {

    public List<EquipmentBean> content;

    public List<EquipmentBean> getContent() {
        return content;
    }
}
