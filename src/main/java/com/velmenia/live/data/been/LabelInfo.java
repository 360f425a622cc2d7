/*
 * Holds one label: a numeric id, a display name, an image reference, and a mutable isSelected flag
 * that keeps selection state alongside the label data.
 */
package com.velmenia.live.data.been;

public class LabelInfo {

	public int id;
	public String labelName;
	public String labelImage;
	public boolean isSelected;

	public int getId() {
		return id;
	}

	public String getLabelImage() {
		return labelImage;
	}

	public String getLabelName() {
		return labelName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLabelImage(String labelImage) {
		this.labelImage = labelImage;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	/**
	 * The accessors follow the is/set bean pattern, so the field isSelected pairs with
	 * isSelected() and setSelected().
	 */
	public void setSelected(boolean selected) {
		isSelected = selected;
	}
}
