/*
 * Wraps one report file and a copy of caller-supplied custom keys, and exposes them through the
 * ReportFile interface as a JAVA-type event. The file array holds just that one file, and removal
 * deletes that file.
 */
package app.report;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JavaReportFile implements ReportFile {

    public final HashMap customKeys;
    public final File file;
    public final File[] files;

    public JavaReportFile(File file, Map<String, String> customKeys) {
        this.file = file;
        this.files = new File[]{file};
        // Copying the map means later changes to the caller's map do not show up here.
        this.customKeys = new HashMap(customKeys);
    }

    @Override
    public final Map<String, String> getCustomKeys() {
        // Callers get a read-only view that is backed by the internal copy.
        return Collections.unmodifiableMap(customKeys);
    }

    @Override
    public final String getIdentifier() {
        String name = file.getName();
        // Strips the last extension, since 46 is the '.' character: "crash.json" gives "crash". A
        // name without a dot makes lastIndexOf return -1, and then substring throws.
        return name.substring(0, name.lastIndexOf(46));
    }

    @Override
    public final File getFile() {
        return file;
    }

    @Override
    public final File[] getFiles() {
        return files;
    }

    @Override
    public final String getFileName() {
        return file.getName();
    }

    @Override
    public final ReportFile.EventType getType() {
        return ReportFile.EventType.JAVA;
    }

    @Override
    public final void remove() {
        File target = file;
        target.getPath();
        target.delete();
    }
}
