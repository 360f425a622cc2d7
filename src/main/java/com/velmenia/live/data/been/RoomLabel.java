/*
 * Holds a language string with a flat list of LabelInfo, without the LabelType grouping that
 * MemberLabel uses.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class RoomLabel {

	public String language;
	public List<LabelInfo> labels;

	public List<LabelInfo> getLabels() {
		return labels;
	}

	public String getLanguage() {
		return language;
	}

	public void setLabels(List<LabelInfo> labels) {
		this.labels = labels;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
