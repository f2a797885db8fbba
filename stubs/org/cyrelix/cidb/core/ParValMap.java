/*
 * Stand-in for the cidb library (org.cyrelix.cidb), which no registry serves: only the members
 * that this project calls.
 */
package org.cyrelix.cidb.core;

import java.util.HashMap;

/**
 * Concept name to value, filled and read by the rules.
 */
@SuppressWarnings("serial")
public class ParValMap extends HashMap<String, String> {
}
