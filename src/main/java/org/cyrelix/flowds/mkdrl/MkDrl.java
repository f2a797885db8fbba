/*
 * Generates a Drools DRL text from a directory holding four input files. The text starts from a
 * fixed template plus one rule per instruction block, with properties substituted in. Then come
 * node and edge rules built from tab-separated node and edge lists through further templates.
 * Nodes and edges live in static registries on Node and Edge, which the constructor resets first.
 * init, then readNodes and readEdges, then generateFlow must run in that order, because init
 * overwrites drl and generateFlow needs both registries filled. The result is kept in drl, which
 * getDrl returns and writeToFile saves.
 */
package org.cyrelix.flowds.mkdrl;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MkDrl{
	static Logger logger = LoggerFactory.getLogger(MkDrl.class);

	Session session;
	File tmpDir=null;
	/**
	 * Accumulates the generated DRL: template and rules from init, then flow text from
	 * generateFlow.
	 */
	String drl="";
	
	public MkDrl(String  pathToDirectory)throws DataFetchException, FileNotFoundException, IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException,  CIDBException{
		// Nodes and edges are static, so without these resets a second MkDrl in the same JVM would
		// also emit the previous directory's flow.
		Node.reset(); //remove previous nodes if any
		Edge.reset();  //remove previous edges if any
		

		String instructionFile= "drlInstruction.txt";
		String propertiesFile="properties.txt";
		String nodesFile="nodes.txt";
		String edgesFile="edges.txt";
		
		String[] fileArr=new String[]{instructionFile,propertiesFile,nodesFile,edgesFile}; 
		
		// Reads each file only to confirm it exists, turning a CIDBException into a
		// DataFetchException that names the missing file before any parsing starts.
		for(String file:Arrays.asList(fileArr)){
			try{
			Utils.readFile(pathToDirectory+"/"+file);
			}catch (CIDBException e) {
					logger.error("fatal",e);
					throw new DataFetchException("could not find file:"+file);
			}	
				
		}

		
		
		//read instructions
		init(pathToDirectory+"/"+instructionFile,
				Utils.getFile(pathToDirectory+"/"+propertiesFile));	
		readNodes(pathToDirectory+"/"+nodesFile);
		readEdges(pathToDirectory+"/"+edgesFile);
		// Java evaluates the left operand drl before calling generateFlow, which itself appends to
		// drl. The assignment then overwrites the field with the old value plus the returned text,
		// so the flow appears once.
		drl=drl+generateFlow();
		logger.trace("generated flow");
	}
	
	/**
	 * Replaces drl with the template, so any earlier content is discarded. Property substitution
	 * covers the template and the rule text together, so a placeholder in either is replaced.
	 */
	protected void init(String path,File propertiesFile)throws DataFetchException, FileNotFoundException, IOException, CIDBException{
		logger.trace("processing:"+path);
        RuleParser parser=new RuleParser();
        drl=Utils.readFile("mkCdsDrl/multifile/drlTemplate.drl");
        for(Rule r:convertInstructionsToRules(Utils.readFile(path))){
        	drl=drl+parser.convertToDrlRule(r);
         }
        Properties props=Utils.loadProperties(propertiesFile.getAbsolutePath());        
		drl=Utils.substituteProps(props, drl);
		System.out.println(drl);
		logger.trace("got drl:"+drl);		
	}
	
	
	public void writeToFile(String path)throws FileNotFoundException{
		Utils.writeFile(path,drl);
	}

	
	/**
	 * Each line of the form word:word opens a new Rule whose subject is the first word and whose
	 * type is picked by the second. E.g. "labs:SqlDataSource" gives subject "labs" and type
	 * SqlDataSource. Any other non-blank line is appended, with a newline, to the current rule's
	 * content.
	 */
	public ArrayList<Rule> convertInstructionsToRules(String instructions){		
		ArrayList<Rule>  arr=new ArrayList<Rule>();
		Rule  r=null;

		for(String line :Arrays.asList(instructions.split("\\n"))){
			// Everything from the first '#' on is dropped, so a '#' cannot appear inside
			// instruction text.
			if(line.indexOf("#")>-1){
				line=line.substring(0, line.indexOf("#"));
			}
			if (line.matches("^\\s*$")) { // this is a empty line				
				continue;
			}
			System.out.println("line:<"+line+">");
			Matcher m = Pattern.compile(
					"^(\\w+):(\\w+)").matcher(line);

			// The pattern is anchored only at the start, so "x:DocFromDoc trailing" still opens a
			// rule. A second word not in the list leaves the type unset.
			if(m.find()){				
				if(r!=null){
					arr.add(r);
				}
				System.out.println("count"+m.group(0));
				r=new Rule();
				r.setSubject(m.group(1));
				if(m.group(2).equals("DocFromDataSource")){
					r.setType(Rule.Type.DocFromDataSource);
				}else if(m.group(2).equals("SqlDataSource")){
						r.setType(Rule.Type.SqlDataSource);
				}else if(m.group(2).equals("DocFromDocSet")){
					r.setType(Rule.Type.DocFromDocSet);
				}else if(m.group(2).equals("DocSetFromSql")){
					r.setType(Rule.Type.DocSetFromSql);
				}else if(m.group(2).equals("DocSetFromWS")){
					r.setType(Rule.Type.DocSetFromWS);
				}else if(m.group(2).equals("DocSetFromDocSet")){
					r.setType(Rule.Type.DocSetFromDocSet);
				}else if(m.group(2).equals("DocFromDoc")){
					r.setType(Rule.Type.DocFromDoc);
				}else if(m.group(2).equals("Dictionary")){
					r.setType(Rule.Type.Dictionary);
				}else if(m.group(2).equals("RegexRules")){
					r.setType(Rule.Type.RegexRules);
				}
				
			}else{
				// Text before the first header line has no rule to join and is discarded.
				if(r!=null){
					r.setContent(r.getContent()+line+"\n");
				}

			} 				  					
		}

		arr.add(r);
		return arr;
	}


	/**
	 * Each record is either a D node (label, concept name, D, optional time operation) or an R
	 * node (label, tag, R, time operation, brief, explanation). They become Node or RecoNode
	 * objects that generateFlow reads back through Node.getNodes().
	 */
	protected void readNodes(String filePath)throws DataFetchException{
		try {
			int lineCount=0;
			// Fields are split on tabs with a single quote as the CSV quote character, so double
			// quotes stay inside the fields and are handled below.
			CSVReader reader = new CSVReader(new FileReader(Utils.getFile(filePath).getAbsolutePath()),'\t','\'');
			String line="";
		    try{
				  String[] nextLine;
			        while ((nextLine = reader.readNext()) != null) {
			        	// The fields are joined back with a tab after each one, trailing tab
			        	// included, and "" is collapsed to ", so the regexes below see one
			        	// tab-separated line.
			        	line="";			        	
			        	for(int x=0;x<nextLine.length;x++){
			        		line+=nextLine[x]+"\t";
			        	}
			        	line=line.replace("\"\"", "\"");
			        	System.out.println(line);
			        	lineCount++;
						if(line.indexOf("#")>-1){
							line=line.substring(0, line.indexOf("#"));
						}
						if (line.matches("^\\s*$")) { // this is a empty line
							continue;
						}
						// A pre-check on the overall shape: a label of word characters, '|' or
						// '.', a second field, then D or R at the start of the third field.
						if(!line.matches("[\\w|.]+\t[\\w|.|\\s|\\W]+\t[D|R][\\w|\\W]*")){ //if it has the right number of tabs
							throw new IllegalArgumentException("should have format label,conceptName, D|R("+lineCount+"):<"+line+">");
						}
						// D records match this pattern. The fourth group can be empty, so a line
						// of label, name and D still yields a node with an empty time operation.
						Matcher m = Pattern.compile(
								"^([\\w|.]+)\t([\\w|.]+)\t([D])\t([\\w|\\W]*)$").matcher(line);				

							
						if(m.find()){
							Node n=new Node();
							n.setConceptLabel(m.group(1));
							n.setConceptName(m.group(2));
							n.setConceptType(m.group(3));
							if(m.groupCount()>=4){
								n.setTimeOperation(m.group(4));
							}
							logger.trace("created:"+n);
						}else{
							// An R record needs at least two more tab-separated fields after the
							// R. Its group 4 starts at the time-operation field, so splitting it
							// on tabs gives index 0 time operation, index 1 brief, index 2
							// explanation.
							m = Pattern.compile(
									"^([\\w|.]+)\t([\\w|.|\\s|\\W]+)\t([R])\t([\\w|\\W]+\t[\\w|\\W]+)").matcher(line);				
							if(m.find()){
								RecoNode n=new RecoNode();
								n.setConceptLabel(m.group(1));
								n.setConceptType(m.group(3));
								n.setTag(m.group(2));
								
								// Taken from the raw CSV field rather than the joined line. One
								// leading and one trailing double quote are stripped, and "" is
								// unescaped. E.g. "\"x>1\"" becomes x>1.
								String timeOperation=nextLine[3];
								if(timeOperation.matches("^\"[\\w|\\W]+")){
									timeOperation=timeOperation.substring(1,timeOperation.length());
								} 
								if(timeOperation.matches("[\\w|\\W]+\"")){
									timeOperation=timeOperation.substring(0, timeOperation.length()-1);
								} 
								
								timeOperation=timeOperation.replace("\"\"", "\"");
								n.setTimeOperation(timeOperation);
								
								
								
								// Brief is trimmed of its surrounding quotes the same way. It is
								// also set as the explanation here, but the explain field set
								// below replaces that.
								String brief=m.group(4).split("\t")[1];
								if(brief.matches("^\"[\\w|\\W]+")){
									brief=brief.substring(1,brief.length());
								} 
								if(brief.matches("[\\w|\\W]+\"")){
									brief=brief.substring(0, brief.length()-1);
								} 
								n.setExplanation(brief);
								n.setBrief(brief);
								
								String explain=m.group(4).split("\t")[2];
								if(explain.matches("^\"[\\w|\\W]+")){
									explain=explain.substring(1,explain.length());
								} 
								if(explain.matches("[\\w|\\W]+\"")){
									explain=explain.substring(0, explain.length()-1);
								} 
								n.setExplanation(explain);
								logger.trace("created reco:"+n);
							}
							else{
								throw new IllegalArgumentException("could not parse: ("+lineCount+") "+line);
							}
						}						  					
			        }


		    }catch(Exception e){
		    	// Every parse failure, including the IllegalArgumentExceptions thrown above, is
		    	// logged and rethrown with the record count, and the reader is closed in finally.
		    	// lineCount counts comment and blank records too.
		    	logger.error("fatal could not parse: ("+lineCount+") "+line,e);
			   	throw new IllegalArgumentException("could not parse: ("+lineCount+") "+line);
		    }finally{
		    	reader.close();
		    }
			logger.trace("created Nodes" + Node.getNodes());
		} catch (IOException e) {
			// I/O failures opening or closing the file are wrapped as DataFetchException.
			throw new DataFetchException(e);
		} 

	}
	
	
	/**
	 * Three columns give an edge whose values are compared by equality. A fourth column holds a
	 * literal numeric condition, which replaces those tests in Edge.getComparisionArr.
	 */
	protected void readEdges(String filePath)throws DataFetchException, CIDBException{
		//Edges are tab separated lines: fromLabel, comparison, toLabel and an optional literal comparison
		
		int lineCount=0;

		for(String line :Utils.readFile(filePath).split("\\n")){
			lineCount++;
			if(line.indexOf("#")>-1){
				line=line.substring(0, line.indexOf("#"));
			}
			// Carriage returns and trailing whitespace are removed, so files with CRLF endings or
			// trailing tabs parse the same as plain ones.
			line=line.replaceAll("\\n", "");
			line=line.replaceAll("\\r", "");
			line=line.replaceAll("\\s*$", "");
			if (line.matches("^\\s*$")) { // this is a empty line
				continue;
			}
			System.out.println("line:<"+line+">");
			System.out.println("line:"+line.indexOf("\t"));
			System.out.println("line:"+line.split("\t")[1]);

			if(!line.matches("[\\w|.]+\t[\\w|\\W]+\t[\\w|.]+\t*[\\w|\\W]*")){ //if it has the right number of tabs
				throw new IllegalArgumentException("should have format label\tcomparison\tlabel"+lineCount+":"+line);
			}
			// The four-column form is tried first. Because the third group cannot hold a tab,
			// "a\tyes\tb\tx>3" splits into from a, comparison yes, to b, literal x>3.
			Matcher m = Pattern.compile(
					"^([\\w|.]+)\t([\\w|\\W]+)\t([\\w|.]+)\t([\\w|\\W]+)$").matcher(line);				
			if(m.find()){
				Edge e=new Edge();
				e.setFrom(m.group(1));
				e.setComparision(m.group(2));
				e.setTo(m.group(3));
				e.setLiteralComparision(m.group(4));
				logger.trace("created:"+e);

			}else{
				// The three-column fallback. "a\tyes\tb" gives from a, comparison yes, to b.
				m = Pattern.compile(
						"^([\\w|.]+)\t([\\w|\\W]+)\t([\\w|.][\\w|\\W]*)$").matcher(line);				
				if(m.find()){
					Edge e=new Edge();
					e.setFrom(m.group(1));
					e.setComparision(m.group(2));
					e.setTo(m.group(3));
					// This exact empty literal is what makes getComparisionArr build equality
					// tests from the comparison list.
					e.setLiteralComparision("");
					logger.trace("created:"+e);
				}else{
					logger.error("ERROR:");
					throw new IllegalArgumentException("should have format label\tcomparison\tlabel"+lineCount+":"+line);
				}

			}						  					
		}
		logger.trace("created Nodes" + Edge.getEdges());
	}
	
	
	/**
	 * Walks the nodes in registry order. Each D or R node emits its template text, followed at
	 * once by one edge rule per comparison of every edge leaving that node. The joined text is
	 * both appended to drl and returned.
	 */
	public String generateFlow() throws DataFetchException, CIDBException{
		ArrayList<String> arr=new ArrayList<String>();
		String nodeDText=Utils.readFile("mkCdsDrl/multifile/NodeTemplate.drl");
		String nodeRText=Utils.readFile("mkCdsDrl/multifile/RecoTemplate.drl");
		String edgeText=Utils.readFile("mkCdsDrl/multifile/EdgeTemplate.drl");


		for(Node n:Node.getNodes()){
			if(n.getConceptType().equals("D")){
				// Dots in the label become underscores for the rule name, while <id> keeps the
				// original label. E.g. "lab.hb" gives label lab_hb and id lab.hb.
				String x=nodeDText.replace("<label>", n.getConceptLabel().replace(".", "_")).
						replace("<conceptName>", n.getConceptName()).
						replace("<id>", n.getConceptLabel());
				if(!n.getTimeOperation().matches("^\\s*$")){
					x=x.replace("<time_operation>", n.getTimeOperation());
				}else{
					x=x.replace("<time_operation>","");
				}
				arr.add(x);
				logger.trace(arr.get(arr.size()-1));
			}else if(n.getConceptType().equals("R")){
				RecoNode r=(RecoNode)n;
				String x=nodeRText.replace("<label>", r.getConceptLabel().replace(".", "_")).
						replace("< brief>", r.getBrief()).
						replace("<tag>", r.getTag()).
						replace("<explain>", r.getExplanation()).
						replace("<id>", r.getConceptLabel());
				  if(!r.getTimeOperation().matches("^\\s*$")){
					x=x.replace("<time_operation>",r.getTimeOperation());
				}else{
					x=x.replace("<time_operation>", "");
				}

				arr.add(x);
				logger.trace(arr.get(arr.size()-1));
			}
			// Edges are matched to the node by exact label. Edges whose From matches no node
			// produce nothing and raise no error.
			for(Edge e:Edge.getEdges()){
				if(e.getFrom().equals(n.getConceptLabel())){//this edge links the node we are gathering info for
					boolean flag=false;
					// The target label must exist among the parsed nodes, otherwise generation
					// stops with an IllegalArgumentException naming both ends.
					for(Node n1:Node.getNodes()){ //to make sure next node is there in nodes file
						if (n1.getConceptLabel().equals(e.getTo())) {
							flag=true;
						}
					}
					if (!flag) {
						throw new IllegalArgumentException("Node <"+e.getTo() + "> that is connected from <" + e.getFrom() + "> is not specified in the Nodes file");

					}
					// Suffixes start at 1, so the edge a.b to c with comparisons "yes","no" yields
					// rule labels a_b_TO_c___1 and a_b_TO_c___2, keeping rule names unique per
					// comparison.
					int count=1;
					for(String cmp:e.getComparisionArr()){
						String countStr="";
						if(count>0){
							countStr="___"+count;
						}
						arr.add(edgeText.replace(
								"<nodeFrom>",e.getFrom()).replace(
										"<nodeTo>",e.getTo()).replace(
												"<edge_label>",e.getFrom().replace(".", "_")
												+"_TO_"+e.getTo().replace(".", "_")+countStr).replace("<comparision>", cmp));
						count++;
					}
					logger.trace(arr.get(arr.size()-1));

				}
			}
		}
		// Each fragment is preceded by a newline, so the returned text begins with a newline and
		// is empty when there are no nodes.
		String text="";
		for(String t:arr){
			text=text+"\n"+t;
		}
		drl=drl+text;
		return text;
	}
	    
	public String getDrl() {
		return drl;
	}
	
}
