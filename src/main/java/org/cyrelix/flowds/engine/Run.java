package org.cyrelix.flowds.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.knowledgebase.Loader;
import org.cyrelix.flowds.mkdrl.MkDrl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the engine on a prepared rules text inside a session's temp dir.
 */
public class Run {
	static Logger logger = LoggerFactory.getLogger(Run.class);
	MkDrl mkdrl = null;
	String dirPath = null;
	final String commondirPath = "sample/common";
	String recoType = "not defined";

	/**
	 * Writes the rules to createddrl.drl in the session temp dir and mirrors that dir to TEMP_DIR
	 * when TEMP_DIR exists. It then runs Engine and disposes the session.
	 */
	public static Recommend runEngine(Session session, String dirPath , String commondirPath,String drl) throws FileNotFoundException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			SecurityException, DataFetchException, IOException, SQLException, CIDBException {
		logger = LoggerFactory.getLogger(Run.class);
		logger.trace("start running Engine");

		File toDir = Utils.getFile(session.getTmpDir().getAbsolutePath());

		Utils.writeFile(toDir.getAbsolutePath() + "/createddrl.drl", drl);

		// mirror the session tmp dir into the configured TEMP_DIR, if it exists
		File tmp = Utils.getFile(session.GetProp("TEMP_DIR"));
		if (tmp.exists()) {
			// Cleaning first makes TEMP_DIR an exact copy of the session dir, not a merge with
			// older files.
			FileUtils.cleanDirectory(tmp);
			FileUtils.copyDirectory(toDir, tmp);
		}
		
		session.setKBFolderName(toDir.getAbsolutePath());
		logger.trace("starting engine");
		// Engine loads under one name, so the cache is reset before each run.
		Loader.resetKbHash();
		Recommend r;
		try {
			r = Engine.getReco(session, drl);
			logger.trace("completed engine");
		} finally {
			// The session is disposed here, after the engine run or its failure, so callers
			// receive only the Recommend and must not reuse the session.
			session.dispose();
		}

		return r;
	}

}
