/*
 * Holds one parsed instruction. Subject, type and content are set and read only through the
 * accessors, and nothing here checks that they agree with each other.
 */
package org.cyrelix.flowds.mkdrl;

/**
 * One instruction from drlInstruction.txt: a "subject:Type" line and the content lines after it.
 */
public class Rule {
	/**
	 * The values name the kinds of instruction a subject line can declare after its colon.
	 */
	public static enum Type {
		DocFromDataSource, SqlDataSource, DocFromDocSet, DocSetFromSql, DocSetFromWS, DocSetFromDocSet, DocFromDoc, Dictionary, RegexRules
	}

	private String subject;
	private Type type;
	/**
	 * Starts as an empty string rather than null, so getContent and toString give "" before any
	 * content is set.
	 */
	private String content = "";

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "Rule [subject=" + subject + ", type=" + type + ", content=" + content + "]";
	}
}
