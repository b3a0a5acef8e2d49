/*
 * Represents a native report as a directory. Its files are the directory's children, and removal
 * deletes each child and then the directory itself. Custom keys, the single file and the file name
 * are not provided and come back null.
 */
package app.report;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public final class NativeReportFile implements ReportFile {
    public final File file;

    public NativeReportFile(File file) {
        this.file = file;
    }

    @Override
    public final Map<String, String> getCustomKeys() {
        return null;
    }

    @Override
    public final String getIdentifier() {
        return file.getName();
    }

    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final File[] getFiles() {
        // listFiles returns null if the path is not a directory or cannot be read.
        return file.listFiles();
    }

    @Override
    public final String getFileName() {
        return null;
    }

    @Override
    public final ReportFile.EventType getType() {
        return ReportFile.EventType.NATIVE;
    }

    @Override
    public final void remove() {
        File target = file;
        // Children go first because File.delete fails on a non-empty directory; only direct
        // children are removed.
        for (File child : target.listFiles()) {
            child.getPath();
            child.delete();
        }
        Objects.toString(target);
        target.delete();
    }
}
