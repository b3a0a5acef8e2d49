/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

import java.util.ArrayList;
import java.util.List;

/** The blocks of one read command, in order. */
public class BlockList {

    final List<Block> blocks = new ArrayList<>();

    public BlockList() {
    }

    public void add(Block block) {
        if (block == null) {
            throw new IllegalArgumentException("block is null");
        }
        blocks.add(block);
    }
}
