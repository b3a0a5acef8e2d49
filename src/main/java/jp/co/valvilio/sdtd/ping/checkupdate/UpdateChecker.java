/*
 * Holds the UpdateResult enum and its lenient lookup by name.
 */
package jp.co.valvilio.sdtd.ping.checkupdate;

@Deprecated
public final class UpdateChecker {
    public enum UpdateResult {
        NEWER_VERSION_AVAILABLE,
        VERSION_INCOMPATIBLE,
        NO_NEW_VERSION,
        UNKNOWN;

        /**
         * The name match is case-sensitive. Null or unmatched names, such as "no_new_version",
         * make valueOf throw and yield UNKNOWN.
         */
        public static UpdateResult toUpdateResult(String name) {
            try {
                return UpdateResult.valueOf(name);
            } catch (Exception e) {
                return UpdateResult.UNKNOWN;
            }
        }
    }
}
