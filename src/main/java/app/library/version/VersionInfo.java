/*
 * Builds a user agent string of space-separated name/version pairs. The container's library
 * versions are formatted once in the constructor. getUserAgent appends whatever the shared
 * VersionRegistry holds at call time, reading it under that set's lock.
 */
package app.library.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import com.google.firebase.platforminfo.UserAgentPublisher;

// File: VersionInfo.java
public final class VersionInfo implements UserAgentPublisher {
    public final String versionString;
    public final VersionRegistry registry;

    /**
     * Example: versions a 1.0 and b 2.0 give "a/1.0 b/2.0", and an empty set gives an empty
     * string; the order follows the set's iterator.
     */
    public static String buildVersionString(Set<LibraryVersion> libraryVersions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion lv = iterator.next();
            builder.append(lv.getLibraryName());
            builder.append('/');
            builder.append(lv.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public VersionInfo(Set<LibraryVersion> libraryVersions, VersionRegistry registry) {
        this.versionString = buildVersionString(libraryVersions);
        this.registry = registry;
    }

    @Override
    public final String getUserAgent() {
        VersionRegistry registry = this.registry;
        Set registered;
        synchronized (registry.libraries) {
            registered = Collections.unmodifiableSet(registry.libraries);
        }
        // With nothing registered, the constructor's string is returned alone, without a trailing
        // space.
        if (registered.isEmpty()) {
            return versionString;
        }
        Set current;
        synchronized (registry.libraries) {
            current = Collections.unmodifiableSet(registry.libraries);
            // The set is formatted while its lock is held, so additions that lock the same set
            // cannot change it mid-iteration.
            return versionString + ' ' + buildVersionString(current);
        }
    }
}
