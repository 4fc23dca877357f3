package com.obvetec.model;

/**
 * One row of the cache table: the key a response is cached under, its content (the response text
 * until CacheStore swaps it for the name of the file that holds it), the subject it belongs to
 * ("news", "review", "setting", "brokerFa") and a label within that subject.
 */
public class CacheItem {
	private String key, content, subject, label;

	public CacheItem(String key, String content, String subject, String label) {
		this.key = key;
		this.content = content;
		this.subject = subject;
		this.label = label;
	}

	public String getContent() {return content;}
	public String getKey() {return key;}
	public String getLabel() {return label;}
	public String getSubject() {return subject;}

	public void setContent(String content) {this.content = content;}
}
