/*
 * Collection descriptor that reports the serial name "kotlin.Array" and passes the given
 * descriptor straight to CollectionDescriptor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArrayDescriptor extends CollectionDescriptor {
    @Override
    public final String getSerialName() {
        return "kotlin.Array";
    }

    public ArrayDescriptor(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
    }
}
