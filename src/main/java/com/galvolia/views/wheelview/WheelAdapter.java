package com.galvolia.views.wheelview;

/**
 *	Wheel adapter interface.
 *	
 *	你需要实现的：
 * 内容的条目数
 * 在指定位置上的条目
 * 最大长度
 */
public interface WheelAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be used the default wheel width.
	 * 如果返回-1，将使用默认宽度
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
