package com.galvolia.entity;

/**
 * One row of a SpinnerDialog: the label shown, the id it stands for, and an optional icon URL.
 */
public class SpinnerEntity {
	private String id;
	private String label;
	private String imageUrl;

	public SpinnerEntity() {
	}

	/**
	 * The label comes first, then the id, the opposite of the field order. Swapping the arguments
	 * shows ids as labels.
	 */
	public SpinnerEntity(String label, String id) {
		this.label = label;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
