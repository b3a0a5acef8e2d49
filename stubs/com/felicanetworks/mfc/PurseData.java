/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/** A block of a purse service: the purse value and the execution id of its last change. */
public class PurseData extends Data {

    private final long purseData;
    private final int execId;

    PurseData(long purseData, int execId) {
        this.purseData = purseData;
        this.execId = execId;
    }

    public long getPurseData() {
        return purseData;
    }

    public int getExecID() {
        return execId;
    }
}
