/*
 * Holds one directed link between two node labels, read from the edges file, along with the
 * conditions under which the flow follows it. Every constructed Edge appends itself to a static
 * list. MkDrl.generateFlow reads that list to emit one DRL rule per condition. reset must be
 * called before a new parse so edges from an earlier run are not emitted again.
 */
package org.cyrelix.flowds.mkdrl;

import java.util.ArrayList;

import org.cyrelix.cidb.misc.Utils;

public class Edge{
	/**
	 * Static registry filled by the constructor and returned as-is by getEdges.
	 */
	static ArrayList<Edge> arr=new ArrayList<Edge>();
	private String To;
	private String From;
	private String comparision;
	private String literalComparision;	
	static void reset(){arr=new ArrayList<Edge>(); }
	
	/**
	 * Only this package and subclasses can construct edges, and each construction is recorded in
	 * arr.
	 */
	protected Edge(){ 
		arr.add(this);
	}
	
	public String getTo() {
		return To;
	}
	public String getLiteralComparision() {
		return literalComparision;
	}
	public void setLiteralComparision(String literalComparision) {
		this.literalComparision = literalComparision;
	}
	public void setTo(String to) {
		To = to;
	}
	public String getFrom() {
		return From;
	}
	public void setFrom(String from) {
		From= from;
	}
	public ArrayList<String> getComparisionArr() {
		ArrayList<String>  arr=new ArrayList<String>();
		// readEdges sets the literal "" for three-column lines, which selects this branch. Each
		// comma-separated value becomes its own equality test after Utils.trimBeginAndEndQuotes.
		// E.g. comparision "\"yes\",\"no\"" yields val=="yes" and val=="no".
		if(literalComparision==""){
			for(String s:comparision.split(",")){
				s=Utils.trimBeginAndEndQuotes(s);
				arr.add("val==\""+s+"\"");
			}
		}else{
			// With a literal comparison, a single condition is produced that pairs a NaN check
			// with the raw literal. E.g. "numVal>3" gives "numVal!=Double.NaN,numVal>3".
			arr.add("numVal!=Double.NaN,"+literalComparision);
		}
		return arr;
	}
	public void setComparision(String comparision) {
		this.comparision = comparision;
	}
	

	public static ArrayList<Edge> getEdges() {
		return arr;
	}
	@Override
	public String toString() {
		return "Edge [From=" + From + ", To=" + To + ", comparision="
				+ comparision + ", literalComparision=" + literalComparision
				+ "]";
	}

}
