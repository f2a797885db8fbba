/*
 * Checked exception that Loader raises when DRL text cannot be read, prepared or compiled,
 * carrying only a message.
 */
package org.cyrelix.flowds.knowledgebase;

public class KnowledgebaseLoaderException extends Exception {

	public KnowledgebaseLoaderException(){
		super();
	}
	public KnowledgebaseLoaderException(String err){
		super(err);
	}
	
}
