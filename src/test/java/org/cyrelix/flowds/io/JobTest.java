/*
 * Builds a DRL from the example flowchart with MkDrlSimple and names it in a job properties file
 * through DRL_FILES. It then checks that Job gives one Recommend per MCN, in the order of the MCN
 * list, each with its own brief. A properties file without DRL_FILES makes the Job constructor
 * throw IllegalStateException.
 */
package org.cyrelix.flowds.io;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.Recommend;
import org.cyrelix.flowds.mkdrl.MkDrlSimple;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachMcnGetsItsOwnRecommend() throws Exception {
		String drl = tmp.getRoot() + "/flow.drl";
		new MkDrlSimple("example/flow.txt", drl);
		Utils.writeFile(tmp.getRoot() + "/job.properties", "DRL_FILES=" + drl + "\nDB_PASSWORD=secret\n");
		ArrayList<Recommend> recos = new Job(new ArrayList<String>(Arrays.asList("123", "456")),
				tmp.getRoot() + "/job.properties").getRecommend();
		assertEquals(2, recos.size());
		assertEquals("123", recos.get(0).getMcn());
		assertEquals("Refer to cardiology", recos.get(0).getBrief());
		assertEquals("456", recos.get(1).getMcn());
		assertEquals("Routine check in 12 months", recos.get(1).getBrief());
	}

	@Test(expected = IllegalStateException.class)
	public void propertiesWithoutDrlFilesAreRefused() throws Exception {
		Utils.writeFile(tmp.getRoot() + "/job.properties", "DB_PASSWORD=secret\n");
		// The MCN list is empty, so the constructor alone must throw.
		new Job(new ArrayList<String>(), tmp.getRoot() + "/job.properties");
	}
}
