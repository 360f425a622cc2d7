/*
 * Groups LabelInfo entries under one label type, identified by labelTypeId and labelTypeName. The
 * labels list is stored and returned as the same reference, so changes made through getLabels()
 * affect this object.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class LabelType {

	public int labelTypeId;
	public String labelTypeName;
	public List<LabelInfo> labels;

	public int getLabelTypeId() {
		return labelTypeId;
	}

	public String getLabelTypeName() {
		return labelTypeName;
	}

	public List<LabelInfo> getLabels() {
		return labels;
	}

	public void setLabelTypeId(int labelTypeId) {
		this.labelTypeId = labelTypeId;
	}

	public void setLabelTypeName(String labelTypeName) {
		this.labelTypeName = labelTypeName;
	}

	public void setLabels(List<LabelInfo> labels) {
		this.labels = labels;
	}
}
