/*
 * Creates one java.util.logging Logger named okio.Okio when the class is first initialized.
 */
package v8;

import java.util.logging.Logger;

public final class Okio {

    public static final Logger logger;

    static  {
        String tag = "okio.Okio";
        logger = Logger.getLogger(tag);
    }

}
