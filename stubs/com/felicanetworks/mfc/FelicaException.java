/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/**
 * Error of a chip operation: an id (what failed) and a type (why), as the app's error mapping
 * (FelicaEdyReader.mapFelicaError) reads them.
 */
public class FelicaException extends Exception {

    private final int id;
    private final int type;

    public FelicaException(int id, int type, String message) {
        super(message);
        this.id = id;
        this.type = type;
    }

    public FelicaException(int id, int type) {
        this(id, type, null);
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }
}
