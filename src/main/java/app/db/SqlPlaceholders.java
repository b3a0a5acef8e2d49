/*
 * Appends count comma-separated question marks: 3 gives ?,?,? and 0 or less appends nothing.
 */
package app.db;

public final class SqlPlaceholders {
    public static void appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append("?");
            if (i < count - 1) {
                sb.append(",");
            }
        }
    }
}
