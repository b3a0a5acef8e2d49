/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/**
 * The other application that holds the chip, passed to FelicaEventListener.errorOccurred. The
 * app only passes it on; the stand-in gives null or an instance naming that application.
 */
public class AppInfo {

    private final String name;

    AppInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
