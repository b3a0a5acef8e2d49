/*
 * Holds one process-wide raw HashSet of registered library versions. instance is created lazily by
 * LibraryVersionComponent, and VersionInfo reads the set under the set's own lock.
 */
package app.library.version;

import java.util.HashSet;

// File: VersionRegistry.java
public final class VersionRegistry {
    public static volatile VersionRegistry instance;

    public final HashSet libraries = new HashSet<>();
}
