// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean): a row
// indexed by its target text. The library spells Chinese targets in pinyin; this stand-in indexes
// the target as written, upper-cased.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private transient String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    public boolean isNeedToPinyin() {
        return true;
    }

    public abstract String getTarget();
}
