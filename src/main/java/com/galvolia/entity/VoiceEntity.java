/*
 * Declares three private strings for a path, a name and an id, with no accessors.
 */
package com.galvolia.entity;

public class VoiceEntity {

	private String path;
	private String name;
	private String id;
	
}
