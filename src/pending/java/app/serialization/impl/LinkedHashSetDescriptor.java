/*
 * Collection descriptor that reports the serial name "kotlin.collections.LinkedHashSet" and passes
 * the given descriptor unchanged to CollectionDescriptor.
 */
package app.serialization.impl;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class LinkedHashSetDescriptor extends CollectionDescriptor {
    @Override
    public final String getSerialName() {
        return "kotlin.collections.LinkedHashSet";
    }

    public LinkedHashSetDescriptor(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
    }
}
