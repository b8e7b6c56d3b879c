/*
 * Empty placeholder type with only a no-argument constructor and no state.
 */
package com.galvolia.views.headview;

public class HeadViewEntity {

	public HeadViewEntity() {
	}

}
