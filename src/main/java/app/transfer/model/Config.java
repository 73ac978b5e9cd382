/*
 * Process-wide string settings kept as mutable statics, each empty until assigned.
 */
package app.transfer.model;

public class Config {
	public static String debugTag = "";
	public static String appDir = "";
	public static String cacheDir = "";
	
	public Config() {	
	}

}
