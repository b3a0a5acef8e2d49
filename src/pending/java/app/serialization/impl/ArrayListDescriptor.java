/*
 * Collection descriptor that reports the serial name "kotlin.collections.ArrayList" and passes the
 * given descriptor unchanged to CollectionDescriptor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArrayListDescriptor extends CollectionDescriptor {
    @Override
    public final String getSerialName() {
        return "kotlin.collections.ArrayList";
    }

    public ArrayListDescriptor(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
    }
}
