/*
 * Stand-in for the cidb library (org.cyrelix.cidb), which no registry serves: only the members
 * that this project calls.
 */
package org.cyrelix.cidb.core;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.cyrelix.cidb.exception.CIDBException;
import org.cyrelix.cidb.exception.ConceptNotFoundException;

/**
 * One run for one id (the MCN): its properties, objects and a temp dir of its own under baseDir.
 */
public class Session {
	private final String id;
	private final File baseDir;
	private final File tmpDir;
	private final GregorianCalendar endTime = new GregorianCalendar();
	private final Properties props = new Properties();
	private final HashMap<String, Object> objects = new HashMap<String, Object>();
	private String kbFolderName;

	public Session(String id, String baseDir) throws CIDBException {
		this.id = id;
		this.baseDir = new File(baseDir);
		try {
			Files.createDirectories(this.baseDir.toPath());
			tmpDir = Files.createTempDirectory(this.baseDir.toPath(), "session").toFile();
		} catch (IOException e) {
			throw new CIDBException(e);
		}
	}

	public String getId() {
		return id;
	}

	public GregorianCalendar getEndTime() {
		return endTime;
	}

	public String getVersion() {
		return "1.0";
	}

	public File getTmpDir() {
		return tmpDir;
	}

	/**
	 * Keeps a copy of the temp dir under baseDir, named after it with "_copy".
	 */
	public void copyTempDir() throws IOException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		FileUtils.copyDirectory(tmpDir, new File(baseDir, tmpDir.getName() + "_copy"));
	}

	public void dispose() throws IOException {
		FileUtils.deleteDirectory(tmpDir);
	}

	public void addProperty(String key, String value) {
		props.setProperty(key, value);
	}

	/**
	 * An unset key gives "".
	 */
	public String GetProp(String key) {
		return props.getProperty(key, "");
	}

	public Properties getProps() {
		return props;
	}

	public void setKBFolderName(String kbFolderName) {
		this.kbFolderName = kbFolderName;
	}

	public String getKBFolderName() {
		return kbFolderName;
	}

	public void putObject(Class<?> c, String label, Object o) {
		objects.put(c.getName() + ":" + label, o);
	}

	public Object getObject(Class<?> c, String label) throws ConceptNotFoundException {
		Object o = objects.get(c.getName() + ":" + label);
		if (o == null)
			throw new ConceptNotFoundException(c.getName() + ":" + label);
		return o;
	}
}
