/*
 * Holds a zero constant; loading the class also looks up a logger named after it and discards the
 * result.
 */
package app.log;

import java.util.logging.Logger;

public final class LoggerHolder {
	
	public static final int ZERO;
	
	static {
		ZERO = 0;
		Logger.getLogger(LoggerHolder.class.getName());
	}
}
