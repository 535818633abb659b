/*
 * Holds isDebug, a compile-time constant false, whose value callers embed when they are compiled.
 */
package com.cynelia.rwb.constants;

public class Config {
	public static final boolean isDebug = false;
}
