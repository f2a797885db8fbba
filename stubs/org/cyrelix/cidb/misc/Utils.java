/*
 * Stand-in for the cidb library (org.cyrelix.cidb), which no registry serves: only the members
 * that this project calls.
 */
package org.cyrelix.cidb.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.cyrelix.cidb.exception.CIDBException;

public class Utils {
	static final String DEFAULT_APPENDER = "DEFAULT_CONSOLE";

	public static String readFile(String path) throws CIDBException {
		try {
			return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CIDBException(e);
		}
	}

	public static void writeFile(String path, String text) throws FileNotFoundException {
		PrintWriter w = new PrintWriter(path);
		w.print(text);
		w.close();
	}

	public static File getFile(String path) {
		return new File(path);
	}

	public static File createTempDirectory(String prefix) throws IOException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * Each ${KEY} of a set property is replaced by its value; others stay as they are.
	 */
	public static String substituteProps(Properties props, String text) {
		for (String key : props.stringPropertyNames()) {
			text = text.replace("${" + key + "}", props.getProperty(key));
		}
		return text;
	}

	public static Properties loadProperties(String path) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

	/**
	 * Removes one double quote at each end, where there is one.
	 */
	public static String trimBeginAndEndQuotes(String s) {
		if (s.startsWith("\""))
			s = s.substring(1);
		if (s.endsWith("\""))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	public static String getUsedMemoryString() {
		Runtime rt = Runtime.getRuntime();
		return "used memory (MB): " + (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
	}

	/**
	 * Adds a console appender to log4j's root logger, once.
	 */
	public static void initializeDefaultLoggerConfiguration() {
		Logger root = Logger.getRootLogger();
		if (root.getAppender(DEFAULT_APPENDER) == null) {
			ConsoleAppender appender = new ConsoleAppender(new PatternLayout("%m%n"));
			appender.setName(DEFAULT_APPENDER);
			root.addAppender(appender);
		}
	}
}
