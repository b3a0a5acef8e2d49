/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

/** One block to read: a service code and a block number inside it. */
public class Block {

    final int serviceCode;
    final int blockNo;

    public Block(int serviceCode, int blockNo) {
        this.serviceCode = serviceCode;
        this.blockNo = blockNo;
    }
}
