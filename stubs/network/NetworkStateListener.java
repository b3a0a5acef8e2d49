/*
 * Stand-in for part of the point-card SDK (not served by any registry): hears whether the network is up.
 */
package network;

/** The network came up (true) or went down (false). */
public interface NetworkStateListener {
    void onNetworkStateChanged(boolean connected);
}
