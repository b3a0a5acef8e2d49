/*
 * Stand-in for the obfuscated error class of the sign-in engine library (not served by any
 * registry): the engine's answer that the member's credentials were refused. The app only tests a
 * failure's cause against it.
 */
package jp.co.valvilio.api.rae.engine;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
