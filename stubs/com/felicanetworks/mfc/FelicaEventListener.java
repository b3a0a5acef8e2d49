/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/** Result of Felica.activateFelica. */
public interface FelicaEventListener {

    void finished();

    void errorOccurred(int id, String message, AppInfo otherApp);
}
