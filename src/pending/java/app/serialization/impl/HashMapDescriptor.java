/*
 * Adds nothing to KeyValueDescriptor. The name string and both descriptors are passed unchanged to
 * its constructor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class HashMapDescriptor extends KeyValueDescriptor {
    public HashMapDescriptor(String str, SerialDescriptor serialDescriptor, SerialDescriptor serialDescriptor2) {
        super(str, serialDescriptor, serialDescriptor2);
    }
}
