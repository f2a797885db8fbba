/*
 * Adds a tag, brief and explanation to a Node; being a Node, each instance also joins the shared
 * node list.
 */
package org.cyrelix.flowds.mkdrl;

public class RecoNode extends Node {
	private String tag;
	private String brief;
	private String explanation;


	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}	
	
	/**
	 * Appends brief and explanation to the Node text; tag is left out.
	 */
	@Override
	public String toString() {
		return super.toString()+
		"\nbrief:"+ brief+
		"\n explanation:"+explanation
				;
	}
	
	


	

	
	
	
}
