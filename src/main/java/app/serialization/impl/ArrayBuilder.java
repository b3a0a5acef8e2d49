/*
 * Abstract builder whose subclasses keep a size and produce a finished array. incrementSize raises
 * that size by one through the getter and setter.
 */
package app.serialization.impl;

import kotlin.PublishedApi;

@PublishedApi
public abstract class ArrayBuilder<Array> {
    public static void incrementSize(ArrayBuilder arrayBuilder) {
        arrayBuilder.setSize(arrayBuilder.getSize() + 1);
    }

    public abstract Array buildArray();

    public abstract void setSize(int i);

    public abstract int getSize();
}
