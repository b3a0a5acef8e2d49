/*
 * Component factory that builds a VersionInfo from every LibraryVersion in the container's set. It
 * also uses one process-wide VersionRegistry and creates that registry on first use.
 */
package app.library.version;

import java.util.Set;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionComponent implements ComponentFactory {

    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override
    public final Object create(ComponentContainer container) {
        Set versions = container.setOf(LibraryVersion.class);
        // Lazily create the shared registry with double-checked locking.
        VersionRegistry registry = VersionRegistry.instance;
        // The volatile instance field lets this unlocked read see a fully built registry; the
        // second check under the class lock stops two threads from each creating one.
        if (registry == null) {
            synchronized (VersionRegistry.class) {
                registry = VersionRegistry.instance;
                if (registry == null) {
                    registry = new VersionRegistry();
                    VersionRegistry.instance = registry;
                }
            }
        }
        return new VersionInfo(versions, registry);
    }

}
