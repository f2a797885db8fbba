/*
 * Turns a line-based instruction file into one DRL text file. The constructor does all the work:
 * it condenses continuation lines, strips comments and trailing whitespace, and hands each line to
 * a parser chosen by its leading keyword. Each parser fills one snippet template from the line's
 * pipe-separated fields and appends it to outputText. That text is written only after every line
 * has parsed, so a bad line throws IllegalArgumentException before any file is written.
 */
package org.cyrelix.flowds.mkdrl;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;

public class MkDrlSimple {


	/**
	 * Field initializers run before the constructor body, so this main template always opens the
	 * output and every parser appends after it.
	 */
	String outputText = Utils.readFile("mkCdsDrl/sqlonlysinglefile/drlTemplate.drl");
	public MkDrlSimple(String instructionFile,String outputDrl)
	throws DataFetchException, FileNotFoundException, CIDBException
	{
	  // Load instruction file.

	  int lineCounter = 0;
		System.out.print("Parsing...:"+instructionFile);

	  // lineCounter counts condensed entries, not raw file lines; the seeded empty entry is number
	  // 1, so the file's first line is reported as 2.
	  for(String line : condenseInstructionFile(Utils.readFile(instructionFile)))
	  {lineCounter++;System.out.print(".");
		  if (line.indexOf("#")>-1)
			  line = line.substring(0, line.indexOf("#"));
		  line = line.replaceAll("\\s*$", "");
		  line = line.replaceAll("\\r*$", "");
		  if (line.equals(""))
			  continue;
		  // Each keyword needs at least one more character after it, so a bare "DATA" fails just
		  // like an unknown keyword.
		  if (line.matches("^DATA[\\w|\\W]+"))
			  parseDataLine(line,lineCounter);
		  else if (line.matches("^EDGE[\\w|\\W]+"))
			  parseEdgeLine(line,lineCounter);
		  else if (line.matches("^DOC[\\w|\\W]+"))
			  parseDocLine(line,lineCounter);
		  else if (line.matches("^SQL[\\w|\\W]+"))
			  parseSQLLine(line,lineCounter);
		  else if (line.matches("^ACTION[\\w|\\W]+"))
			  parseActionLine(line,lineCounter);
		  else throwException(line,lineCounter);
	  }


	  Utils.writeFile(outputDrl, outputText);


	}
	/**
	 * Strips "--" comments and appends lines starting with whitespace
	 * to the preceding line.
	 */
	private ArrayList<String> condenseInstructionFile(String input)
	{
		ArrayList<String> arr = new ArrayList<String>();
		// Seeding an empty entry gives a continuation on the very first line something to join; if
		// it stays empty the caller skips it.
		arr.add("");
		for(String line : input.split("[\\n]"))
		{int lastIndex;
			if (line.indexOf("--")>-1)
				line= line.substring(0, line.indexOf("--"));	
			lastIndex = arr.size()-1;
			// A line that starts with whitespace is glued onto the previous entry and keeps its
			// leading spaces: "EDGE|2|100|x" followed by "  ~= y" becomes "EDGE|2|100|x  ~= y".
			if (line.matches("^\\s[\\w|\\W]*"))
				arr.set(lastIndex,(arr.get(lastIndex)+line));
			else
				arr.add(line);
		}
		return arr;
	}

	// DATA|1|NUMERIC.VITALSIGN
	   void parseDataLine(String line,int lineNo) throws DataFetchException, CIDBException
	   {
			// Anchored at both ends, so the whole line must match: the node number is digits only
			// and the concept is two word runs joined by a dot, as "DATA|1|NUMERIC.VITALSIGN"
			// gives 1 and NUMERIC.VITALSIGN.
			Matcher m = Pattern.compile("^(DATA)\\|(\\d+)\\|(\\w+\\.\\w+)$").matcher(line);
			if (m.find())
			{
				outputText += Utils.readFile("mkCdsDrl/sqlonlysinglefile/DataTemplate.drl")
				.replace("<NODE_NUMBER>",m.group(2))
				.replace("<CONCEPT_NAME>",m.group(3));
			}
			else
				throwException(line,lineNo);
	}

	// EDGE|2|100|x ~= y
	// EDGE|2|100|C.x ~= C.y
	   void parseEdgeLine(String line,int lineNo) throws DataFetchException, CIDBException
	   {	  
			Matcher m = Pattern.compile("^(EDGE)\\|(\\w+)\\|(\\w+)\\|([\\w|\\W]+)$").matcher(line);
			if (m.find())
			{
				outputText += Utils.readFile("mkCdsDrl/sqlonlysinglefile/EdgeTemplate.drl")
				.replace("<NODE_FROM_NUMBER>",m.group(2))
				.replace("<NODE_TO_NUMBER>",m.group(3))
				.replace("<COMPARISON>",m.group(4));
			}
			else
				throwException(line,lineNo);
	}

	// DOC|2|"sql statement"
	   void parseDocLine(String line,int lineNo) throws DataFetchException, CIDBException
	   {	  
			Matcher m = Pattern.compile("^(DOC)\\|(\\w+)\\|([\\w|\\W]+)$").matcher(line);
			if (m.find())
			{
				outputText += Utils.readFile("mkCdsDrl/sqlonlysinglefile/DocTemplate.drl")
				.replace("<CONCEPT_PREFIX>",m.group(2))
				.replace("<SQL>",m.group(3));
				if (!m.group(3).matches("^\\s*\"[\\w|\\W]+"))
					throwException(line,lineNo,"sql statement should be enclosed in quotes");
			}
			else
				throwException(line,lineNo);
	}
	

	   // SQL|DB Name|Driver URL|Connection url
	   void parseSQLLine(String line,int lineNo) throws DataFetchException, CIDBException
	   {	  
			// Group 3 is greedy, so the split falls at the last pipe: "SQL|db|a|b|c" gives driver
			// "a|b" and connection "c".
			Matcher m = Pattern.compile("^(SQL)\\|(\\w+)\\|([\\w|\\W]+)\\|([\\w|\\W]+)$").matcher(line);
			if (m.find())
			{
				outputText += Utils.readFile("mkCdsDrl/sqlonlysinglefile/SqlTemplate.drl")
				.replace("<DB_NAME>",m.group(2))
				.replace("<DRIVER_URL>",m.group(3))
				.replace("<CONNECTION_URL>",m.group(4))
				;
			}
			else
				throwException(line,lineNo);
	}
	   

	// ACTION|600|"select C1.aaa from C1 C2" 
	   void parseActionLine(String line,int lineNo) throws DataFetchException, CIDBException
	   {	  
			Matcher m = Pattern.compile("^(ACTION)\\|(\\w+)\\|([\\w|\\W]+)$").matcher(line);
			if (m.find())
			{
				outputText += Utils.readFile("mkCdsDrl/sqlonlysinglefile/ActionTemplate.drl")
				.replace("<NODE_NUMBER>",m.group(2))
				.replace("<SQL>",m.group(3));
				if (!m.group(3).matches("^\\s*\"[\\w|\\W]+"))
					throwException(line,lineNo,"sql statement should be enclosed in quotes");

			}
			else
				throwException(line,lineNo);
	}
	


	   void throwException(String line,int lineNo)
	   {
		   String msg="[ERROR] incorrect format at lineNo:";
		   throwException(line,lineNo,msg);
	   }

	   /**
	    * The line number follows msg directly, giving for example " [ERROR] incorrect format at
	    * lineNo:5 -> DATA|x".
	    */
	   void throwException(String line,int lineNo,String msg)
	   {
		   msg = " "+msg + lineNo + " -> "+ line;

		   System.out.println("\n\n"+msg);
		   throw new IllegalArgumentException(msg);
	   }
	   
}
