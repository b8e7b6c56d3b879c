/*
 * Common empty base type shared by the row entity classes.
 */
package com.galvolia.views.rowview;

public class BaseRowViewEntity {

	public BaseRowViewEntity() {
	}

}
