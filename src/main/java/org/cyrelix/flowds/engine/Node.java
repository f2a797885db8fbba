package org.cyrelix.flowds.engine;

/**
 * A flowchart node reached during a run: the fact that rules insert and match. numVal is val as a
 * number, NaN when val is not one.
 */
public class Node {
	private String id;
	private String concept;
	private String val;
	private double numVal = Double.NaN;

	public Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getConcept() {
		return concept;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
		try {
			numVal = Double.parseDouble(val);
		} catch (NumberFormatException | NullPointerException e) {
			numVal = Double.NaN;
		}
	}

	public double getNumVal() {
		return numVal;
	}
}
