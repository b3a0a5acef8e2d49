/*
 * Collection descriptor that reports the serial name "kotlin.collections.HashSet" and passes the
 * given descriptor unchanged to CollectionDescriptor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class HashSetDescriptor extends CollectionDescriptor {
    @Override
    public final String getSerialName() {
        return "kotlin.collections.HashSet";
    }

    public HashSetDescriptor(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
    }
}
