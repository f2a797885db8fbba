package org.cyrelix.flowds.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.drools.KnowledgeBase;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;
import org.cyrelix.flowds.engine.Recommend;

/**
 * Holds the properties of one job. The constructor only checks that every file listed in DRL_FILES
 * can be read.
 */
public class Job {
	Hashtable<String, KnowledgeBase> kbHash=new Hashtable<String, KnowledgeBase>(); 
	Properties prop;
	public Job(ArrayList<String> mrns,String propFilePath) throws FileNotFoundException, IOException, DataFetchException, CIDBException{
		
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
	
	public ArrayList<Recommend> getRecommend(){
		ArrayList<Recommend>  recoArr=new ArrayList<Recommend>();
		return recoArr;
		
	}

	public static void main(String[] args) {
		
	}
	
}
