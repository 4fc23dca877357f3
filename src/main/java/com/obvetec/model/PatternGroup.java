package com.obvetec.model;

import com.obvetec.model.enums.PatternCategory;

/**
 * A pattern group of the patternTypes table in one category. The group id is also the name of
 * the string resource that titles it.
 */
public class PatternGroup {
	private String groupId;
	private PatternCategory category;

	public PatternGroup(String groupId, PatternCategory category) {
		this.groupId = groupId;
		this.category = category;
	}

	public PatternCategory getCategory() {return category;}
	public String getGroupId() {return groupId;}
}
