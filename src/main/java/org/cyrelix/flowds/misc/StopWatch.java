/*
 * Measures wall-clock time in milliseconds for a labelled operation and logs the duration along
 * with memory use. The constructor starts timing and registers the watch in a Session under its
 * class and label. Code that does not hold the object can then end it through the static
 * stop(session, label).
 */
package org.cyrelix.flowds.misc;

import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.exception.ConceptNotFoundException;
import org.cyrelix.cidb.misc.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * keeps track of time taken by various operations in a code with label
 * */
public class StopWatch { 
	static Logger logger = LoggerFactory.getLogger(StopWatch.class);

	private long startTime = 0; 
	private long stopTime = 0; 
	private boolean running = false; 
	private String label;
	Session session;
	/**
	 * Registration happens before start, and a second watch with the same label in one session
	 * goes to the same key, so the lookup in stop(session,label) depends on how Session.putObject
	 * handles duplicates.
	 */
	public StopWatch(Session session,String label){ 
		this.session=session;
		session.putObject(getClass(), label, this);
		this.label=label;
		start(); 
	} 
	
	public void log(String txt){
		logger.info("Duration of "+txt+":"+getElapsedTime());
	}
	
	public void start(){ 
		startTime = System.currentTimeMillis(); 
		running = true;
		
	} 

	/**
	 * resets, does not stop, call stop to stop this
	 */
	public void reset() {
		startTime = System.currentTimeMillis(); 
		running = true;
	}

	public void stop(){
		stopTime = System.currentTimeMillis(); 
		running = false; 
		// Garbage collection is requested just before logging, so the used-memory figure from
		// Utils is taken right after a collection attempt.
		System.gc();
		logger.info(label+ "("+session.getId()+")"
				+ " ran for (secs) "
				+ getElapsedTimeSecs()+",\n"+Utils.getUsedMemoryString());		
	} 
	 
	/**
	 * Throws IllegalStateException when no watch with this label was registered in the session,
	 * e.g. a mistyped label.
	 */
	public static void stop (Session session,String label){ 
		StopWatch sw=null;
		try {
			sw=(StopWatch) session.getObject(StopWatch.class,label);
		} catch (ConceptNotFoundException e) {
			throw new IllegalStateException("the stopwatch with Name"+label+" was NOT found in session");
		}
		sw.stop();	
	}
	
	/**
	 * While running it measures up to now; after stop it returns the fixed stopTime minus
	 * startTime.
	 */
	public long getElapsedTime(){ 
		long elapsed; 
		if (running) { 
			 elapsed = (System.currentTimeMillis() - startTime); 
		}else{ 
			elapsed = (stopTime - startTime); 	
		} 
		return elapsed; 
	} 
	/**
	 * Integer division truncates, so 1999 ms gives 1 and 999 ms gives 0.
	 */
	public long getElapsedTimeSecs(){ 
		long elapsed; 
		if (running) { 
			 elapsed = ((System.currentTimeMillis() - startTime) / 1000); 
		}else{ 
			elapsed = ((stopTime - startTime) / 1000); 	
		} 

		return elapsed; 
	} 
	
}
