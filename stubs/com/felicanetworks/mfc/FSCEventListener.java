/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/** Result of an FSC session started with FSC.start. */
public interface FSCEventListener {

    void finished(int status);

    void errorOccurred(int id, String message);

    byte[] operationRequested(int operation, String name, byte[] data) throws Exception;
}
