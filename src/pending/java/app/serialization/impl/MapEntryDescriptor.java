/*
 * Adds nothing to KeyValueDescriptor. The name string and both descriptors go unchanged to its
 * constructor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class MapEntryDescriptor extends KeyValueDescriptor {
    public MapEntryDescriptor(String str, SerialDescriptor serialDescriptor, SerialDescriptor serialDescriptor2) {
        super(str, serialDescriptor, serialDescriptor2);
    }
}
