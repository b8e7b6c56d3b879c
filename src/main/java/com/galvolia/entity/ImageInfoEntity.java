package com.galvolia.entity;

/**
 * One image of a service, task or draft.
 */
public class ImageInfoEntity {
	/**
	 * ImageListAdapter hands this straight to ImageLoader.displayImage.
	 */
	private String Path;//图片地址

	public String getPath() {
		return Path;
	}
}
