/*
 * Turns input text into a Drools DRL rule file with MkDrlSimple, then has Engine.getReco load and
 * fire those rules against a Session with id "123" over C:/tempdb. process does this for text
 * passed in memory and returns the log output captured during the run. main does it for a file
 * named by -input and then exits. Both first parse -setProperty KEY=VALUE pairs into session
 * properties, and both must write the DRL file before the engine reads it back.
 */
package org.cyrelix.flowds;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.cyrelix.cidb.core.Session;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.misc.Utils;
import org.cyrelix.flowds.engine.DataFetchException;
import org.cyrelix.flowds.engine.Engine;
import org.cyrelix.flowds.knowledgebase.Loader;
import org.cyrelix.flowds.mkdrl.MkDrlSimple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowDS {
	static Logger logger = LoggerFactory.getLogger(FlowDS.class);	

	public FlowDS(){
		logger.trace("trace from FlowDS");
	}
	/**
	 * Never throws. It returns one of four things: the captured log text, a parse error message,
	 * the message of a checked exception from the run, or "ERROR:" plus the message of any other
	 * exception. The root and FlowDS loggers are forced to TRACE on each call, so everything the
	 * nested calls log reaches the in-memory writer.
	 */
	public String process(String inputText,String[] cmdParameters) {
		try {
			Logger logger = LoggerFactory.getLogger(FlowDS.class);	
			Utils.initializeDefaultLoggerConfiguration();
			org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger
					.getRootLogger();
			rootLogger.setLevel(Level.TRACE);
			org.apache.log4j.Logger currLogger = org.apache.log4j.Logger
					.getLogger(FlowDS.class);

			org.apache.log4j.Logger drlLogger = org.apache.log4j.Logger
					.getLogger("drl");
			drlLogger.setLevel(Level.TRACE);

			currLogger.setLevel(Level.TRACE);

			StringWriter consoleWriter = new StringWriter();
			WriterAppender appender = new WriterAppender(new PatternLayout(
					"%m%n"), consoleWriter);
			appender.setName("CONSOLE_APPENDER");
			appender.setThreshold(Level.TRACE);
			// Removing by name first keeps a single capturing appender on the root. Without it,
			// each call would add another appender, and older writers would keep receiving output.
			rootLogger.removeAppender("CONSOLE_APPENDER"); // the one of the call before
			rootLogger.addAppender(appender); // we add this appender to the
												// root. All of the logger that
												// takes place in the nested
												// function( function called
												// within this function) will
												// also be logged to this
												// appender
			System.out.println("inputText:"+cmdParameters);
			Options options = new Options();
			//input option
			OptionBuilder.withArgName("input");
			OptionBuilder.hasArg();
			OptionBuilder
					.withDescription("inputFile containing DATA/EDGE/DOC/ACTION");
			Option inputFile = OptionBuilder.create("input");
			//setProperty option
			OptionBuilder.withArgName("setProperty"); //ArgName is given as = , eg -setProperty XX=YY
			OptionBuilder.hasArg(true);
			OptionBuilder
					.withDescription("properties supplemented to the Property.txt file");
			Option property = OptionBuilder.create("setProperty");

			
			options.addOption(inputFile);
			options.addOption(property);

			CommandLineParser parser = new GnuParser();
			CommandLine cmd = null;

			//parse string
			try {
				// Only options are parsed here. The text itself arrives as inputText, so -input is
				// accepted but never read in this method.
				cmd = parser.parse(options, cmdParameters);
			} catch (ParseException e1) {
				logger.error("fatal",e1);
				return e1.getMessage();
			}
			
			
			Session session = null;
			//create session
				session = new Session("123", "C:/tempdb");
			
			
			//set properties defined as commandline param
			if (cmd.hasOption("setProperty")) {
				for (String prop : Arrays.asList(cmd
						.getOptionValues("setProperty"))) {
					// Both groups match any character, so the greedy key group splits at the last
					// '=': "A=B=C" gives key "A=B" and value "C". Leading whitespace is dropped,
					// but trailing whitespace stays in the value. An entry with no '=' or with an
					// empty side is skipped.
					Matcher m = Pattern.compile(
							"^\\s*([\\w|\\W]+)=([\\w|\\W]+)\\s*$").matcher(prop);
					if (m.find()) {
						String key = m.group(1);
						String value = m.group(2);
						// The real value is stored before masking, so only the logged copy is
						// hidden. The mask pattern needs at least one character after PASS, so a
						// key such as DB_PASSWORD matches.
						session.addProperty(key, value);
						// mask password values before logging
						if (key.matches("[\\w|\\W]*PASS[\\w|\\W]+")) {
							value = "********";
						}
						logger.trace("added property <" + key + "=" + value
								+ ">");
					}
				}
			}
			
			//write input text to a run dir and run the rules
			try {
				// The run directory is C:/tempdb/ plus a number from 0 to 99, for example
				// C:/tempdb/42. The result of mkdir is not checked, so a directory that already
				// exists is reused.
				String rndStr = String.valueOf(new Random().nextInt(100));
				System.out.println("rnd str:"+rndStr);
				String dirPathStr = "C:/tempdb/"+rndStr;

			      Utils.createTempDirectory("temp");
				  File dir = new File(dirPathStr);
				  dir.mkdir();
				  String inputFilePathStr = dir.getAbsolutePath()+"/inputFile.txt";
				  Utils.writeFile(inputFilePathStr,inputText);
				  System.out.println("Run Dir:"+dir.getAbsolutePath() );
				  // The file is created empty here and read back for Engine.getReco only after the
				  // MkDrlSimple constructor has run with it as its output path.
				  Utils.writeFile(dir+"/outputDrl.drl","");

				  new MkDrlSimple(inputFilePathStr, dir.getAbsolutePath()
							+ "/outputDrl.drl");
					// The KB folder points at the run directory. resetKbHash runs before getReco
					// so that rules loaded by an earlier call are not reused.
					session.setKBFolderName(dir.getAbsolutePath());
					logger.trace("Running rule");
					System.out.println("Running rule");
					Loader.resetKbHash();
					// The Recommend returned here is discarded. The caller sees only what was
					// logged during the run.
					Engine.getReco(session, Utils.readFile(dir.getAbsolutePath() + "/outputDrl.drl"));
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException
					| SecurityException | IOException
					| DataFetchException e) {
				System.out.println("EXCEPTION:"+e.getMessage());
				e.printStackTrace();
			return e.getMessage();
			}
				return consoleWriter.toString();
			  
			  
			
		} catch (Exception e) {
			logger.error("error", e);
			return "ERROR:" + e.getMessage();
		}

	}

	/**
	 * Every path ends in System.exit(0), including parse errors, an unreadable input file and
	 * engine failures, so failures are reported only on standard output.
	 */
	public static void main(String[] args) {
		Logger logger = LoggerFactory.getLogger(FlowDS.class);
		Utils.initializeDefaultLoggerConfiguration();
		org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger
				.getRootLogger();
		// Root is OFF while the FlowDS and drl loggers are set to TRACE. Loggers that inherit
		// their level from root are silenced, and those two categories still log.
		rootLogger.setLevel(Level.OFF);
		org.apache.log4j.Logger currLogger = org.apache.log4j.Logger
				.getLogger(FlowDS.class);

		org.apache.log4j.Logger drlLogger = org.apache.log4j.Logger
				.getLogger("drl");
		drlLogger.setLevel(Level.TRACE);

		currLogger.setLevel(Level.TRACE);

		Options options = new Options();

		OptionBuilder.withArgName("input");
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription("inputFile containing DATA/EDGE/DOC/ACTION ");
		Option inputFile = OptionBuilder.create("input");

		OptionBuilder.withArgName("setProperty");
		OptionBuilder.hasArg(true);
		OptionBuilder
				.withDescription("properties supplemented to the Property.txt file");
		Option property = OptionBuilder.create("setProperty");

		options.addOption(inputFile);
		options.addOption(property);

		CommandLineParser parser = new GnuParser();
		CommandLine cmd = null;
		try {
			// parse string
			cmd = parser.parse(options, args);
		} catch (ParseException e1) {
			System.out.println("Error while parsing commandline:");
			e1.printStackTrace();
			System.exit(0);
		}

		Session session = null;
		// create session
		try {
			session = new Session("123", "C:/tempdb");

		} catch (CIDBException e1) {

			e1.printStackTrace();
			System.exit(0);
		}

		// set properties defined as commandline param
		if (cmd.hasOption("setProperty")) {
			for (String prop : Arrays.asList(cmd.getOptionValues("setProperty"))) {
				Matcher m = Pattern.compile("^\\s*([\\w|\\W]+)=([\\w|\\W]+)\\s*$").matcher(prop);
				if (m.find()) {
					String key = m.group(1);
					String value = m.group(2);
					session.addProperty(key, value);
					// mask password values before logging
					if (key.matches("[\\w|\\W]*PASS[\\w|\\W]+")) {
						value = "********";
					}
					logger.trace("added property <" + key + "=" + value + ">");
				}
			}
		}

		if (cmd.hasOption("input")) {
			String inFilePathStr = cmd.getOptionValue("input");
			try {
				// The text that is read is discarded. The call only confirms that the input file
				// can be read before any work starts.
				Utils.readFile(inFilePathStr);
			} catch (CIDBException e1) {
				System.out.println("input file not found:" + inFilePathStr);
				System.exit(0);
			}
			// The DRL goes next to the input file, not into the temp directory. The empty
			// outputDrl.drl below is written to the temp directory, while MkDrlSimple and the
			// engine use inputDirPath/outputDrl.drl. For -input data/flow.txt, the rules land in
			// data/outputDrl.drl.
			Path inputDirPath = Paths.get(inFilePathStr).toAbsolutePath().getParent();

			try {
				File dir = Utils.createTempDirectory("temp");
				Utils.writeFile(dir + "/outputDrl.drl", "");
				new MkDrlSimple(inFilePathStr, inputDirPath + "/outputDrl.drl");
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException | IOException | DataFetchException | CIDBException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				System.exit(0);
			}

			session.setKBFolderName(inputDirPath.toString());
			logger.trace("Running rule");
			try {
				Engine.getReco(session, Utils.readFile(inputDirPath + "/outputDrl.drl"));
			} catch (DataFetchException | CIDBException e) {
				System.out.println("DataFetchException:" + e.getMessage());
				logger.error("fatal", e);
				System.exit(0);
			}

			System.exit(0);
		} else {
			// Without -input nothing runs; usage for both options is printed instead.
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("FlowDS", options);

			System.exit(0);

		}
	}

}
