/*
 * Shares one java.util.logging Logger named after this class.
 */
package tracing;

import java.util.logging.Logger;

public final class Logs {

    public static final Logger logger = Logger.getLogger(Logs.class.getName());
}
