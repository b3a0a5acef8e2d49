/*
 * Android SQLite helpers. One runs a query and, when asked, replaces a cursor whose window holds
 * only part of the rows with an in-memory copy. The other reads the integer at byte offset 60 of a
 * database file.
 */
package app.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class SqliteUtils {
    // Copies the result into memory when the cursor window does not hold all rows.
    public static Cursor query(SupportSQLiteDatabase database, SupportSQLiteQuery query, boolean copyCursor) {
        Cursor cursorQuery = database.query(query);
        if (copyCursor && (cursorQuery instanceof AbstractWindowedCursor)) {
            AbstractWindowedCursor abstractWindowedCursor = (AbstractWindowedCursor) cursorQuery;
            int count = abstractWindowedCursor.getCount();
            // With no window, numRows equals count and the original is returned. For example, 5000
            // rows with 2000 in the window get copied, while 300 rows all in the window do not.
            int numRows = abstractWindowedCursor.hasWindow() ? abstractWindowedCursor.getWindow().getNumRows() : count;
            if (numRows >= count) {
                return cursorQuery;
            }
            // The copy walks every row from before the first; the original is closed in finally
            // whether copying completes or throws.
            try {
                MatrixCursor copy = new MatrixCursor(abstractWindowedCursor.getColumnNames(), abstractWindowedCursor.getCount());
                while (abstractWindowedCursor.moveToNext()) {
                    Object[] row = new Object[abstractWindowedCursor.getColumnCount()];
                    for (int i = 0; i < abstractWindowedCursor.getColumnCount(); i++) {
                        int type = abstractWindowedCursor.getType(i);
                        // Codes 0 to 4 are Cursor.FIELD_TYPE_NULL, INTEGER, FLOAT, STRING and
                        // BLOB; any other code throws.
                        if (type == 0) {
                            row[i] = null;
                        } else if (type == 1) {
                            row[i] = Long.valueOf(abstractWindowedCursor.getLong(i));
                        } else if (type == 2) {
                            row[i] = Double.valueOf(abstractWindowedCursor.getDouble(i));
                        } else if (type == 3) {
                            row[i] = abstractWindowedCursor.getString(i);
                        } else {
                            if (type != 4) {
                                throw new IllegalStateException();
                            }
                            row[i] = abstractWindowedCursor.getBlob(i);
                        }
                    }
                    copy.addRow(row);
                }
                return copy;
            } finally {
                abstractWindowedCursor.close();
            }
        }
        return cursorQuery;
    }

    public static int readHeaderVersion(File file) throws IOException {
        // Offset 60 of the SQLite header holds the four-byte user version, read here in
        // ByteBuffer's default big-endian order.
        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(4);
        FileChannel channel = new FileInputStream(file).getChannel();
        try {
            // This is a shared lock on just those four bytes, and it ends when the channel is
            // closed in finally.
            channel.tryLock(60L, 4L, true);
            channel.position(60L);
            if (channel.read(byteBufferAllocate) != 4) {
                throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
            }
            // Rewinding resets the position that the read advanced, so getInt starts at byte 0.
            byteBufferAllocate.rewind();
            return byteBufferAllocate.getInt();
        } finally {
            channel.close();
        }
    }
}
