/*
 * Abstract name-and-version pair read through two getters and marked for AutoValue generation.
 */
package app.library.version;

import com.google.auto.value.AutoValue;

// File: LibraryVersion.java
@AutoValue
public abstract class LibraryVersion {
    public abstract String getLibraryName();
    public abstract String getVersion();
}
