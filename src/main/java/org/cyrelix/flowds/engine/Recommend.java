/*
 * Holds the result of one engine run, which the rules fill in: a status, text fields such as brief
 * and explanation, next and last test times, and two running paths of visited nodes. The
 * constructor sets the status to REQUESTED, leaves the paths null and starts debug and trace text
 * empty. Each appendPath(Node) adds to the space-separated node path and the '|'-separated
 * decision path, and sets IN_PROGRESS.
 */
package org.cyrelix.flowds.engine;

import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Recommend {
	static Logger logger = LoggerFactory.getLogger(Recommend.class);
	private String brief;
	private String scope;
	private String debug;
	private String Type;
	private String inferTrace;
	private RecoStatus status;

	private GregorianCalendar nextTestTime;
	private GregorianCalendar lastTestTime;

	private String mcn;
	private GregorianCalendar decisionTime;
	private String tag;
	private String explaination;
	private String guideline;
	private String decisionPath;
	private String nodePath;
	private String version;

	public static enum RecoStatus {
		REQUESTED, IN_PROGRESS, COMPLETED, FELL_OFF_FLOWCHART, ERROR
	}

	public Recommend(String mcn, GregorianCalendar decisionTime, String version) {
		this.mcn = mcn;
		this.decisionTime = decisionTime;
		lastTestTime = null;
		nextTestTime = null;
		brief = null;
		explaination = null;
		decisionPath = null;
		nodePath = null;
		status = RecoStatus.REQUESTED;
		this.version = version;
		debug = "";
		inferTrace = "";
	}

	public String getNodeDecisionPath() {
		return nodePath;

	}

	/**
	 * Ids are joined with single spaces, and the first id starts the path: n1 then n2 gives "n1
	 * n2".
	 */
	public void appendNodePath(Node node) {
		if (nodePath == null)
			nodePath = node.getId();
		else
			nodePath = nodePath + " " + node.getId();
	}

	@Override
	public String toString() {
		String str = "";
		str += "\nscope:" + getScope();
		str += "\nmcn:" + mcn;
		str += "\nDate:" + String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", decisionTime);
		str += "\ntag:" + tag;
		str += "\nbrief:" + getBrief();
		str += "\nExplaination:" + explaination;
		str += "\nDecisionPath:" + decisionPath;
		str += "\nNodePath:" + nodePath;
		str += "\nLastTestTime:" + Global.GregorianCalendarToString(lastTestTime);
		str += "\nNextTestTime:" + Global.GregorianCalendarToString(nextTestTime);
		str += "\nstatus:" + status;
		str += "\nversion:" + getVersion();
		str += "\ndebug:" + getDebug();
		return str;
	}

	public String getMcn() {
		return mcn;
	}

	/**
	 * Pads with leading zeros to eight characters and stores the padded form back in mcn, so
	 * getMcn returns it afterwards. For example, "42" becomes "00000042". Values of eight or more
	 * characters are unchanged.
	 */
	public String getPaddedMcn() {
		while (mcn.length() < 8)
			mcn = "0" + mcn;
		return mcn;
	}

	public void setMcn(String mcn) {
		this.mcn = mcn;
	}

	public GregorianCalendar getDecisionTime() {
		return decisionTime;
	}

	public String getDecisionTimeString() {
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", decisionTime);
	}

	public void setDecisionTime(GregorianCalendar decisionTime) {
		this.decisionTime = decisionTime;
	}

	/**
	 * Takes epoch milliseconds as text. Null, text starting with ERROR or reportAbsent, and text
	 * that is not a long all leave lastTestTime as it was. "0" sets it to the epoch instant.
	 */
	public void setLastTestTime(String millisStr) {
		logger.debug("got:" + millisStr);
		if (millisStr == null || millisStr.startsWith("ERROR") || millisStr.startsWith("reportAbsent")) {
			return;
		}

		Long millis;
		try {
			millis = Long.parseLong(millisStr);
		} catch (NumberFormatException e) {
			logger.warn("could not parse long:" + millisStr);
			return;
		}

		logger.debug("got:" + millisStr);

		lastTestTime = new GregorianCalendar();
		lastTestTime.setTimeInMillis(millis);
	}

	/**
	 * Assigns the decisionTime calendar object itself rather than a copy, so both fields refer to
	 * the same instance.
	 */
	public void setNextTestTimeNow() {
		nextTestTime = decisionTime;
	}

	/**
	 * intValue truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1.
	 */
	public void setNextTestTimeAheadBy(int field, Double amount) {
		setNextTestTimeAheadBy(field, amount.intValue());
	}

	/**
	 * Counts from the current clock, not from decisionTime or lastTestTime. Field
	 * Calendar.DAY_OF_MONTH with amount 7 gives a week from now.
	 */
	public void setNextTestTimeAheadBy(int field, int amount) {
		logger.trace("setting next test date ahead");
		nextTestTime = new GregorianCalendar();
		nextTestTime.add(field, amount);
	}

	/**
	 * Same as setNextTestTimeAheadBy(int, int) but without the trace entry.
	 */
	public void setNextTestTime(int field, int amount) {
		nextTestTime = new GregorianCalendar();
		nextTestTime.add(field, amount);
	}

	/**
	 * Returns the date only, or an empty string when no next test time has been set.
	 */
	public String getNextTestTime() {
		String str = "";
		if (nextTestTime != null) {
			str += String.format("%1$tY-%1$tm-%1$td", nextTestTime);
		}
		return str;
	}

	public String getNextTestTimeString()

	{
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", nextTestTime);
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getExplaination() {
		return explaination;
	}

	public void setExplaination(String explaination) {
		this.explaination = explaination;
	}

	public String getDecisionPath() {
		return decisionPath;
	}

	public String getNodePath() {
		return nodePath;

	}

	/**
	 * Gives the enum constant name, for example COMPLETED.
	 */
	public String getStatus() {
		return status.toString();
	}

	public void setStatus(RecoStatus status) {
		this.status = status;
	}

	/**
	 * Entries are concept=val pairs joined by '|', for example age=40|bmi=ERROR. Once any entry
	 * contains ERROR, brief becomes ERROR. It is set to ERROR again on every later append, because
	 * the path keeps that text.
	 */
	public void appendDecisionPath(Node node) {
		if (decisionPath == null) {
			decisionPath = node.getConcept() + "=" + node.getVal();
		} else {
			decisionPath += "|" + node.getConcept() + "=" + node.getVal();
		}
		if (decisionPath != null && decisionPath.indexOf("ERROR") != -1) {
			brief = "ERROR";
		}

	}

	/**
	 * Any call sets the status to IN_PROGRESS, and it stays there until setStatus is called.
	 */
	public void appendPath(Node node) {
		appendNodePath(node);
		appendDecisionPath(node);
		setStatus(RecoStatus.IN_PROGRESS);

	}

	/**
	 * A path that is still null starts with this entry, as in appendDecisionPath.
	 */
	public void appendPath(String reco, String id) {
		decisionPath = decisionPath == null ? reco : decisionPath + "|" + reco;
		nodePath = nodePath == null ? id : nodePath + " " + id;
	}

	/**
	 * nextTestTime must be set first; a null value throws NullPointerException here.
	 */
	public String getNextTestDateString() {
		return Global.toDate(Long.toString(nextTestTime.getTimeInMillis()));
	}

	public String getLastTestDateString() {
		return Global.GregorianCalendarToString(lastTestTime);
	}

	public String getGuideline() {
		return guideline;
	}

	public void setGuideline(String guideline) {
		this.guideline = guideline;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDebug() {
		return debug;
	}

	/**
	 * debug starts empty and each entry is preceded by ';', so appending a then b gives ";a;b".
	 */
	public void appendDebug(String debugStr) {
		this.debug = debug + ";" + debugStr;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;

	}

	/**
	 * add carries into larger fields: adding 2 to MONTH from November gives January of the next
	 * year. lastTestTime must already be set.
	 */
	public void addNextTestTimeOverLastTestTime(int cal, int amount) {
		logger.trace("adding" + cal + amount);
		// Cloning keeps lastTestTime unchanged when add moves nextTestTime.
		nextTestTime = (GregorianCalendar) lastTestTime.clone();
		nextTestTime.add(cal, amount);

	}

	/**
	 * Sets brief to ERROR and the explanation to "ERROR:" plus the class name, for example
	 * ERROR:java.io.IOException, and appends ERROR to both paths. The status field is not changed.
	 */
	public void setError(Exception e) {
		setBrief("ERROR");
		setExplaination("ERROR:" + e.getClass().getName());
		appendPath("ERROR", "ERROR");

	}

	public String getInferTrace() {
		return inferTrace;
	}

	/**
	 * Steps are concatenated with no separator.
	 */
	public void addInferTrace(String inferTraceStep) {
		inferTrace += inferTraceStep;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

}
