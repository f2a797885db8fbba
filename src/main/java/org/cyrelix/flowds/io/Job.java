package org.cyrelix.flowds.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.drools.KnowledgeBase;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;
import org.cyrelix.flowds.engine.Engine;
import org.cyrelix.flowds.engine.Recommend;
import org.cyrelix.flowds.knowledgebase.Loader;

/**
 * Holds the MCNs and properties of one job. The constructor only checks that every file listed in DRL_FILES
 * can be read.
 */
public class Job {
	Hashtable<String, KnowledgeBase> kbHash=new Hashtable<String, KnowledgeBase>(); 
	Properties prop;
	ArrayList<String> mrns;
	public Job(ArrayList<String> mrns,String propFilePath) throws FileNotFoundException, IOException, DataFetchException, CIDBException{
		
		this.mrns=mrns;
		prop=Utils.loadProperties(propFilePath);
		String cs_drl_files=prop.getProperty("DRL_FILES"); //comma separated drl files
		if(cs_drl_files==null){
			throw new IllegalStateException("DRL_FILES property was not initialized in file:"+ propFilePath);

		}
		// DRL_FILES is split on commas with no trimming, so a space after a comma becomes part of
		// the next path.
		for(String drlPath:cs_drl_files.split(",")){
			Utils.readFile(drlPath);		
		}
		
	}
	
	/**
	 * Runs every DRL_FILES file for every MCN, each in a session of its own that holds the job's
	 * properties.
	 */
	public ArrayList<Recommend> getRecommend() throws CIDBException, DataFetchException, IOException{
		ArrayList<Recommend>  recoArr=new ArrayList<Recommend>();
		for(String mrn:mrns){
			for(String drlPath:prop.getProperty("DRL_FILES").split(",")){
				Session session=new Session(mrn, "C:/tempdb");
				for(String key:prop.stringPropertyNames()){
					session.addProperty(key, prop.getProperty(key));
				}
				Loader.resetKbHash();
				try {
					recoArr.add(Engine.getReco(session, Utils.readFile(drlPath)));
				} finally {
					session.dispose();
				}
			}
		}
		return recoArr;
		
	}

	/**
	 * Arguments: the properties file, then the MCNs.
	 */
	public static void main(String[] args) throws Exception {
		ArrayList<String> mrns=new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
		for(Recommend r:new Job(mrns, args[0]).getRecommend()){
			System.out.println(r);
		}
	}
	
}
