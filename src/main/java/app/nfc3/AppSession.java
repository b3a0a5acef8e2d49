package app.nfc3;

/**
 * What the app's shared state holds while a screen waits for a card over NFC
 * (ApplicationShareInfo.appSession): the reader callback hands the next tag to it.
 * TagDiscoveryCallback is the one kind.
 */
public interface AppSession {
}
