package app.report;

import java.io.File;
import java.util.Map;

/**
 * A stored crash report: one file (JAVA) or a directory of files (NATIVE). Written for the
 * project from the members the first commit's JavaReportFile and NativeReportFile implement.
 */
public interface ReportFile {

    enum EventType {
        JAVA, NATIVE
    }

    Map<String, String> getCustomKeys();

    String getIdentifier();

    File getFile();

    File[] getFiles();

    String getFileName();

    EventType getType();

    void remove();
}
