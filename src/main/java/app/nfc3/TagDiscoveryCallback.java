/*
 * Links a TagWaiter to the shared session slot that NfcReaderCallback reads.
 */
package app.nfc3;

public final class TagDiscoveryCallback implements AppSession {
    public final TagWaiter discovery;

    public TagDiscoveryCallback(TagWaiter waiter) {
        this.discovery = waiter;
    }
}
