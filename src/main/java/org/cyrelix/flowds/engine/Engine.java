/*
 * Loads DRL text as a Drools knowledge base and fires it once for a Session. getReco saves the DRL
 * to the session's temp directory as drl.txt and loads it through Loader under the name "-". It
 * then inserts the session, an empty ParValMap, a status-0 Message and a new Recommend as facts.
 * Whatever the rules set on that Recommend is what the caller gets back.
 */
package org.cyrelix.flowds.engine;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.drools.KnowledgeBase;
import org.drools.runtime.StatefulKnowledgeSession;
import org.cyrelix.cidb.core.ParValMap;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.knowledgebase.KnowledgebaseLoaderException;
import org.cyrelix.flowds.knowledgebase.Loader;
import org.cyrelix.flowds.misc.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Engine {

	Session session;
	static Logger logger = LoggerFactory.getLogger(Engine.class);

	public Engine(Session session) {
		this.session = session;
	}

	public static Recommend getReco(Session session, String drlText) throws DataFetchException {

		StopWatch sw = new StopWatch(session, "engine");
		KnowledgeBase kb = null;
		try {
			Utils.writeFile(session.getTmpDir().getAbsolutePath()+"/drl.txt", drlText);
			kb = Loader.load("-", drlText);
			session.copyTempDir();
		} catch (KnowledgebaseLoaderException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException | IOException e) {
			logger.error("fatal", e);
			// Load failures are wrapped, and no rules fire.
			throw new DataFetchException(e);
		}
		Recommend r = new Recommend(session.getId(), session.getEndTime(), session.getVersion());
		StatefulKnowledgeSession ksession = kb.newStatefulKnowledgeSession();
		r.setScope("-");
		ksession.insert(session);
		ksession.insert(new ParValMap());
		Message message = new Message();
		message.setMessage("Hello World");
		message.setStatus(0);
		ksession.insert(message);
		logger.info("before Recommend:" + r);

		ksession.insert(r);
		try {
			// At most 100 rule firings happen per call. The finally block disposes of the
			// knowledge session even if a rule throws.
			ksession.fireAllRules(100);
			logger.info("after Recommend:" + r);
		} finally {
			ksession.dispose();
		}
		StopWatch.stop(session, "engine");
		return r;
	}

	private boolean isValidId(String mcn) {
		return true;
	}
}
