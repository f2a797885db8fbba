/*
 * Each case copies example/folder into a new temporary folder with its own properties.txt, builds
 * the DRL with MkDrl and runs it through Run.runEngine. The resulting Recommend is then checked
 * for a high pulse and a normal one. MkDrl must also reject a malformed nodes line and an edge to
 * an undefined node with IllegalArgumentException.
 */
package org.cyrelix.flowds.mkdrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.Recommend;
import org.cyrelix.flowds.engine.Run;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MkDrlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new folder for each call keeps one case's properties and file edits from reaching another.
	 */
	File folder(String properties) throws Exception {
		File dir = tmp.newFolder();
		FileUtils.copyDirectory(new File("example/folder"), dir);
		Utils.writeFile(dir + "/properties.txt", properties);
		return dir;
	}

	Recommend run(File dir, Session session) throws Exception {
		return Run.runEngine(session, dir.getPath(), "", new MkDrl(dir.getPath()).getDrl());
	}

	@Test
	public void eachItemEndsAtItsRecoNode() throws Exception {
		File mirror = tmp.newFolder();
		Session high = new Session("item1", tmp.getRoot() + "/sessions");
		// Only this session sets TEMP_DIR, and the run is expected to write createddrl.drl into
		// it, as checked below.
		high.addProperty("TEMP_DIR", mirror.getPath());
		// PULSE=120 takes the edge to REFER.
		Recommend r = run(folder("PULSE=120\nLASTTEST=1764590400000\n"), high);
		assertEquals("Refer to cardiology", r.getBrief());
		assertEquals("cardiology", r.getTag());
		assertEquals("Pulse above 100", r.getExplaination());
		assertEquals("1 REFER", r.getNodePath());
		assertEquals("COMPLETED", r.getStatus());
		// The expected date is one month after today, so this case is computed from the clock and
		// not from LASTTEST.
		GregorianCalendar month = new GregorianCalendar();
		month.add(GregorianCalendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), r.getNextTestTime());
		assertTrue(new File(mirror, "createddrl.drl").exists());

		// PULSE=80 takes the edge to ROUTINE, and a separate session id keeps this run apart from
		// the first.
		r = run(folder("PULSE=80\nLASTTEST=1764590400000\n"), new Session("item2", tmp.getRoot() + "/sessions"));
		assertEquals("Routine check", r.getBrief());
		assertEquals("routine", r.getTag());
		assertEquals("1 ROUTINE", r.getNodePath());
		// The decision path records the concept and value that chose the edge.
		assertEquals("V.PULSE=80", r.getDecisionPath());
		// 12 months over the last test, 2025-12-01: across the year end
		assertEquals("2026-12-01", r.getNextTestTime());
	}

	@Test
	public void badNodeLineAndEdgeToAMissingNodeAreRejected() throws Exception {
		File dir = folder("PULSE=80\n");
		// This nodes line has only two tab-separated fields, and the error message must quote it.
		Utils.writeFile(dir + "/nodes.txt", "1\tV.PULSE\n");
		try {
			new MkDrl(dir.getPath());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("1\tV.PULSE"));
		}

		dir = folder("PULSE=80\n");
		// NOWHERE is not listed in the nodes file, so the edge from node 1 cannot be resolved.
		Utils.writeFile(dir + "/edges.txt", "1\thigh\tNOWHERE\tnumVal > 100\n");
		try {
			new MkDrl(dir.getPath());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Node <NOWHERE> that is connected from <1> is not specified in the Nodes file", e.getMessage());
		}
	}
}
