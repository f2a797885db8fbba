/*
 * Checks Loader.get, which reads <name>.drl from the session's KB folder and replaces ${KEY}
 * placeholders with session properties before compiling. A second call returns the same
 * KnowledgeBase. A DRL that does not compile raises KnowledgebaseLoaderException. Each test calls
 * resetKbHash first, so a knowledge base cached by another test cannot be returned.
 */
package org.cyrelix.flowds.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.Recommend;
import org.drools.KnowledgeBase;
import org.drools.runtime.StatefulKnowledgeSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The KB folder is the temporary root, where each test writes its .drl file.
	 */
	Session session() throws Exception {
		Session s = new Session("1", tmp.getRoot() + "/sessions");
		s.setKBFolderName(tmp.getRoot().getPath());
		return s;
	}

	@Test
	public void getBuildsTheNamedDrlWithTheSessionPropertiesAndCachesIt() throws Exception {
		// The consequence sets brief to the literal ${GREETING}, so only property substitution can
		// turn it into "hello".
		Utils.writeFile(tmp.getRoot() + "/greet.drl", "package t\nimport org.cyrelix.flowds.engine.Recommend;\n"
				+ "rule \"greet\" when $r : Recommend() then $r.setBrief(\"${GREETING}\"); end\n");
		Session s = session();
		s.addProperty("GREETING", "hello");
		Loader.resetKbHash();
		KnowledgeBase kb = Loader.get(s, "greet");
		StatefulKnowledgeSession ks = kb.newStatefulKnowledgeSession();
		Recommend r = new Recommend("1", s.getEndTime(), "1.0");
		ks.insert(r);
		ks.fireAllRules();
		assertEquals("hello", r.getBrief());
		// assertSame rather than assertEquals: the cached instance itself must come back.
		assertSame(kb, Loader.get(s, "greet"));
	}

	@Test(expected = KnowledgebaseLoaderException.class)
	public void getOfADrlThatDoesNotCompileThrows() throws Exception {
		// noSuchCall is defined nowhere, so compilation fails.
		Utils.writeFile(tmp.getRoot() + "/bad.drl", "package t\nrule \"bad\" when then noSuchCall(); end\n");
		Loader.resetKbHash();
		Loader.get(session(), "bad");
	}
}
