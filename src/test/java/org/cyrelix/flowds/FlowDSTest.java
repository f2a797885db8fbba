/*
 * Tests FlowDS from outside. The first test runs main in a child JVM from a temporary folder, and
 * the second calls process twice with different flowcharts. The last test checks that process
 * returns error text for a malformed line and for an unknown option. Each result is checked by
 * substrings of the printed output.
 */
package org.cyrelix.flowds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.cyrelix.cidb.misc.Utils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlowDSTest {
	/**
	 * Passed to process wherever a flowchart needs the database; the inline flowchart's SQL line
	 * refers to ${DB_PASSWORD}.
	 */
	static final String[] PASSWORD = { "-setProperty", "DB_PASSWORD=secret" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainRunsTheExampleFlowchartNamedFromItsFolder() throws Exception {
		// The child JVM runs with the temporary folder as its working directory, so mkCdsDrl must
		// be found there by the same relative path.
		FileUtils.copyDirectory(new File("mkCdsDrl"), new File(tmp.getRoot(), "mkCdsDrl"));
		// The example names flow.sql by a relative path, which would not resolve from the
		// temporary folder, so it is rewritten as absolute.
		Utils.writeFile(tmp.getRoot() + "/flow.txt", Utils.readFile("example/flow.txt")
				.replace("example/flow.sql", new File("example/flow.sql").getAbsolutePath()));
		// The child uses this test's own class path. Error output is merged into standard output,
		// so one stream holds everything the test reads.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				FlowDS.class.getName(), "-input", "flow.txt", "-setProperty", "DB_PASSWORD=secret")
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is drained before waitFor, so the child cannot block on a full pipe.
		try (InputStream in = p.getInputStream()) {
			IOUtils.copy(in, out);
		}
		p.waitFor();
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("mcn:123"));
		assertTrue(text, text.contains("brief:Refer to cardiology"));
		// The trailing newline makes the check fail if the path goes on past node 600.
		assertTrue(text, text.contains("NodePath:1 600\n"));
		assertTrue(text, text.contains("status:COMPLETED"));
	}

	@Test
	public void processRunsEachFlowchartWithItsOwnRules() throws Exception {
		String first = new FlowDS().process(Utils.readFile("example/flow.txt"), PASSWORD);
		assertTrue(first, first.contains("brief:Refer to cardiology"));
		assertTrue(first, first.contains("NodePath:1 600\n"));

		// This flowchart has a different action node, and its result must not contain the first
		// run's brief, so rules do not carry over between process calls.
		String second = new FlowDS().process(
				"SQL|db|org.h2.Driver|jdbc:h2:mem:flowds;USER=sa;PASSWORD=${DB_PASSWORD};INIT=RUNSCRIPT FROM 'example/flow.sql'\n"
						+ "DOC|V|\"select PULSE from VITALS where MCN = ?\"\n"
						+ "DATA|1|V.PULSE\n"
						+ "EDGE|1|700|numVal > 50\n"
						+ "ACTION|700|\"select 'Pulse over 50'\"\n",
				PASSWORD);
		assertTrue(second, second.contains("brief:Pulse over 50"));
		assertTrue(second, second.contains("NodePath:1 700\n"));
		assertFalse(second, second.contains("Refer to cardiology"));
		// After two process calls, exactly one root appender named CONSOLE_APPENDER shows that
		// logging is not set up again on each call.
		int appenders = 0;
		for (Object a : Collections.list(Logger.getRootLogger().getAllAppenders())) {
			appenders += "CONSOLE_APPENDER".equals(((Appender) a).getName()) ? 1 : 0;
		}
		assertEquals(1, appenders);
	}

	@Test
	public void processReturnsTheErrorOfABadLineOrOption() {
		// "one" is not a node number, so the line is rejected, and the message must quote it.
		String badLine = new FlowDS().process("DATA|one|V.PULSE\n", new String[0]);
		assertTrue(badLine, badLine.contains("[ERROR] incorrect format at lineNo:"));
		assertTrue(badLine, badLine.contains("DATA|one|V.PULSE"));

		// An unknown option comes back as the parser's message instead of a thrown exception.
		String badOption = new FlowDS().process("DATA|1|V.PULSE\n", new String[] { "-nosuch" });
		assertTrue(badOption, badOption.startsWith("Unrecognized option: -nosuch"));
	}
}
