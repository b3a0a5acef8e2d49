/*
 * Holds a key and an int size for a ParcelFileDescriptor source. Key defines no equals, so
 * DEFAULT_KEY matches only itself by identity.
 */
package app.bitmap;

import android.os.ParcelFileDescriptor;

// File: FileDescriptorHolder.java
public final class FileDescriptorHolder implements SourceInitializer<ParcelFileDescriptor> {

    public static final class Key {
    }

    public static final Key DEFAULT_KEY = new Key();

    public Key key;
    public int size;

}
