/*
 * Holds a language string and the list of LabelType groups for it, forming a three-level tree from
 * MemberLabel to LabelType to LabelInfo. The list is kept by reference and is not copied.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class MemberLabel {

	public String labelLanguage;
	public List<LabelType> labelTypes;

	public String getLabelLanguage() {
		return labelLanguage;
	}

	public List<LabelType> getLabelTypes() {
		return labelTypes;
	}

	public void setLabelLanguage(String labelLanguage) {
		this.labelLanguage = labelLanguage;
	}

	public void setLabelTypes(List<LabelType> labelTypes) {
		this.labelTypes = labelTypes;
	}
}
