package app.nfc3;

/**
 * Marker for the session value ApplicationShareInfo.appSession holds while the app waits for a
 * tag (TagDiscoveryCallback); the reader callback hands the tag to it and clears it.
 */
public interface AppSession {
}
