/*
 * Holds a concept's name, label, type and time operation, and keeps a static list of every node
 * created since the last reset, shared by all instances and subclasses.
 */
package org.cyrelix.flowds.mkdrl;

import java.util.ArrayList;

public class Node {
	static ArrayList<Node> arr = new ArrayList<Node>();

	private String conceptName;
	private String conceptLabel;
	private String conceptType;
	private String timeOperation;
	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier from getNodes keeps
	 * its old contents.
	 */
	static void reset()
	{
		arr=new ArrayList<Node> ();
	}
	/**
	 * Each construction, including one through a subclass, registers the new node in the shared
	 * list; time operation starts as an empty string.
	 */
	protected Node()
	{
		arr.add(this);
		timeOperation = "";		
	}
	
	public String getConceptType() {
		return conceptType;
	}

	public void setConceptType(String conceptType) {
		this.conceptType = conceptType;
	}

	public String getConceptName() {
		return conceptName;
	}

	public void setConceptName(String conceptName) {
		this.conceptName = conceptName;
	}

	public String getConceptLabel() {
		return conceptLabel;
	}

	public void setConceptLabel(String conceptLabel) {
		this.conceptLabel = conceptLabel;
	}


	public static ArrayList<Node> getNodes() {
		return arr;
	}

	public String getTimeOperation() {
		return timeOperation;
	}
	public void setTimeOperation(String timeOperation) {
		this.timeOperation = timeOperation;
	}

	@Override
	public String toString() {
		return "Node [conceptName=" + conceptName + ", conceptLabel="
				+ conceptLabel + ", conceptType=" + conceptType
				+ ", timeOperation=" + timeOperation + "]";
	}


	
	
	
}
