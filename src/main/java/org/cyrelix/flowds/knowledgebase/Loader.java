/*
 * Compiles Drools DRL text into KnowledgeBase objects and caches them by name in a static table
 * shared across the JVM. The table persists between calls until resetKbHash replaces it. get must
 * run before the deprecated load(name), because that load reads the KB folder, temp dir and
 * properties from the static session that get stores. load(name, drlText) builds from text passed
 * in, with no session. Both loaders compile through a fresh KnowledgeBuilder set up by getCfg. A
 * name is cached only when its compilation reports no errors.
 */
package org.cyrelix.flowds.knowledgebase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.compiler.PackageBuilderConfiguration;
import org.drools.definition.KnowledgePackage;
import org.drools.io.Resource;
import org.drools.io.ResourceFactory;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.misc.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Loader{
	/**
	 * Keyed by knowledge-base name. Because it is static and public, every caller in the process
	 * shares it, so a name built once is reused until resetKbHash swaps in an empty table.
	 */
	public static Hashtable<String, KnowledgeBase> kbHash=new Hashtable<String, KnowledgeBase>(); 
	/**
	 * Assigns a new empty table instead of clearing the old one, so a caller still holding the old
	 * table keeps its entries.
	 */
	public static void resetKbHash(){
		kbHash=new Hashtable<String, KnowledgeBase>(); 
	}
	static Logger logger = LoggerFactory.getLogger(Loader.class);
	/**
	 * Written by each get call and read by load(name), so a concurrent get with another session
	 * can change which folder and properties a pending load uses.
	 */
	static Session session;

	/**
	 * returns the cached knowledge base for the given name, building it from its drl file if not cached yet
	 */
	public static KnowledgeBase get(Session s,String name)throws KnowledgebaseLoaderException{
		// Stored before any loading so that load(name), which takes no session, can resolve paths
		// and properties from it.
		session=s;
		if (kbHash == null) {
			kbHash=new Hashtable<String, KnowledgeBase>(); 				
		}
		if(kbHash.get(name)==null){
			load(name);
		}
		logger.trace("kbHash"+kbHash);

		return kbHash.get(name);
		
	}
		
	@Deprecated
	public static void load(String  name)throws KnowledgebaseLoaderException{
		// The source is read from "<KB folder>/<name>.drl", e.g. folder "kb" and name "flow" give
		// "kb/flow.drl".
		String drlFileName=session.getKBFolderName()+"/"+name+".drl";

		KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase();

		logger.trace("Kb "+drlFileName+" does NOT exist, hence creating and saving in cache from drl");
		File f=null;
		Resource p;
		try {
			// The session's properties are substituted into the DRL text, and the result is
			// written to "<tmp dir>/<name>", which is then compiled as a file resource. The source
			// file itself is left untouched.
			String tmpDrlFileName=session.getTmpDir()+"/"+name;
			
			Utils.writeFile(tmpDrlFileName,Utils.substituteProps(session.getProps()
					, Utils.readFile(drlFileName)));
			
			f =  Utils.getFile(tmpDrlFileName);
			p = ResourceFactory.newFileResource(f);				
		} catch (Exception e) {
			logger.error("fatal",e);
			throw new KnowledgebaseLoaderException(e.getMessage());
		}

		// Each load builds with a builder of its own, configured by getCfg.
		KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder(getCfg());
		kbuilder.add(p, ResourceType.DRL);
		final Collection<KnowledgePackage> kpkgs =
				kbuilder.getKnowledgePackages(); 
		kbase.addKnowledgePackages(kpkgs);
		// The packages are added before errors are checked. On a compilation error the method
		// throws before the put below, so the failed name stays uncached and the next get retries
		// it.
		if (kbuilder.hasErrors()) {
			RuntimeException e=new RuntimeException(
					"Compilation error.\n" + kbuilder.getErrors().toString());
			logger.error("fatal",e);
			throw new KnowledgebaseLoaderException(e.getMessage());
		}
		kbHash.put(name, kbase);

	}
	
	/**
	 * Returns the cached base if the name is present and ignores drlText in that case, so
	 * different text under a name already built has no effect until resetKbHash.
	 */
	public static KnowledgeBase load(String  name,String drlText)throws KnowledgebaseLoaderException{
		logger.trace("got drlText:"+drlText);
			KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase();
			if(kbHash.containsKey(name)){
				return kbHash.get(name);
			}

			Resource p;
			// The text is encoded as UTF-8 and compiled as an in-memory stream resource, with no
			// file written.
			try {
				p = ResourceFactory.newInputStreamResource(
						new ByteArrayInputStream(drlText.getBytes("UTF-8"))
						);
			} catch (Exception e) {
				logger.error("fatal",e);
				throw new KnowledgebaseLoaderException(e.getMessage());
			}

			KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder(getCfg());
			kbuilder.add(p, ResourceType.DRL);
			final Collection<KnowledgePackage> kpkgs =
					kbuilder.getKnowledgePackages(); 
			kbase.addKnowledgePackages(kpkgs);
			if (kbuilder.hasErrors()) {
				RuntimeException e=new RuntimeException(
						"Compilation error.\n" + kbuilder.getErrors().toString());
				logger.error("fatal",e);
				throw new KnowledgebaseLoaderException(e.getMessage());
			}
			kbHash.put(name, kbase);
		return kbase;
	}
	/**
	 * Builds a new configuration on each call that sets the Java dialect's compiler language level
	 * to 1.6 for rule code compiled by Drools.
	 */
	public static PackageBuilderConfiguration getCfg() {
		Properties properties = new Properties();
		properties.setProperty("drools.dialect.java.compiler.lnglevel", "1.6");

		return new PackageBuilderConfiguration(properties);
	}
}
