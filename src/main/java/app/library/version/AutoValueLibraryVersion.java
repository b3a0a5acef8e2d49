/*
 * Immutable value implementation of LibraryVersion holding a library name and a version string,
 * with equality, hashing and text form all built from both fields.
 */
package app.library.version;

public final class AutoValueLibraryVersion extends LibraryVersion {

  public final String libraryName;
  public final String version;

  public AutoValueLibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  @Override
  public final String getLibraryName() {
    return libraryName;
  }

  @Override
  public final String getVersion() {
    return version;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      // Accepts any LibraryVersion and compares through its getters; both fields here must be
      // non-null, or equals and hashCode throw.
      return libraryName.equals(that.getLibraryName())
          && version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    // Each field is folded in by multiplying the running value by 1000003 and XORing the field's
    // hash, so swapping name and version gives a different result.
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

}
