/*
 * Fills DRL rule text from a template chosen by rule type. The constructor loads one template per
 * type into a map, and convertToDrlRule looks up the rule's template and substitutes its content,
 * its subject and a class name that depends on the type.
 */
package org.cyrelix.flowds.mkdrl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleParser {
static Logger logger = LoggerFactory.getLogger(RuleParser.class);


	/**
	 * Maps each rule type to its raw template text; filled once per parser in the constructor.
	 */
	private HashMap<Rule.Type, String> hm = null;
/**
 * All nine types are mapped to the same docFromDataSource template, read from disk once per type,
 * so types differ in output only by the class name substituted later.
 */
RuleParser() throws DataFetchException,CIDBException {
		if (hm==null){
		hm= new HashMap<Rule.Type, String>();

		hm.put(Rule.Type.DocFromDataSource, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.SqlDataSource, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		
		hm.put(Rule.Type.DocFromDocSet, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.DocSetFromSql, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.DocSetFromWS, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.DocSetFromDocSet, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.DocFromDoc, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		
		hm.put(Rule.Type.Dictionary, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));
		hm.put(Rule.Type.RegexRules, Utils.readFile("mkCdsDrl/multifile/docFromDataSource.drl"));

		}
	}

	/**
	 * Class names by type: DocFromDataSource, DocFromDoc and DocFromDocSet give Document.class;
	 * SqlDataSource gives Sql.class; the three DocSet types give DocSet.class; Dictionary and
	 * RegexRules give their own names. Content and subject must be non-null, as String.replace
	 * rejects null.
	 */
	public String convertToDrlRule(Rule r)
	throws FileNotFoundException, IOException
	{	logger.trace("converting for:"+r);
		String result="";

		// equals is called on getType(), so a rule with no type throws NullPointerException.
		if (r.getType().equals(Rule.Type.DocFromDataSource))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "Document.class")
			;
				


		else if (r.getType().equals(Rule.Type.DocFromDoc))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "Document.class")
			;
						
		else if (r.getType().equals(Rule.Type.SqlDataSource))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "Sql.class")
			;


			

		else if (r.getType().equals(Rule.Type.DocFromDocSet))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "Document.class")
			;
						
		else if (r.getType().equals(Rule.Type.DocSetFromSql))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "DocSet.class")
			;			
		else if (r.getType().equals(Rule.Type.DocSetFromWS))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "DocSet.class")
			;			

		else if (r.getType().equals(Rule.Type.DocSetFromDocSet))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "DocSet.class")
			;			
		

		else if (r.getType().equals(Rule.Type.Dictionary))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "Dictionary.class")
			;			
		

		else if (r.getType().equals(Rule.Type.RegexRules))
			result+=
			hm.get(r.getType()).
			replace("<Content>",r.getContent()).
			replace("<label>",r.getSubject()).
			replace("<class>", "RegexRules.class")
			;			
		





		// A type matched by no branch yields an empty string rather than an error.
		return result;
	}








}
