package felica.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.felicanetworks.mfc.Felica;

/**
 * Binds the chip's Felica service and hands the Felica instance to {@link #callback}. The callback
 * must be set before connect. Like FscServiceConnection, the binder is a Felica.LocalBinder, so the
 * service runs in this process.
 * <p>
 * Three things are reported: the Felica instance is ready; the bind was refused (the caller ends
 * its session); the service was disconnected. The callers name these events differently, so
 * {@link ConnectorCallback} carries each caller's name for them and the connector reports an event
 * under all its names; a caller overrides the ones it uses.
 */
public final class FelicaConnector implements ServiceConnection {

    public ConnectorCallback callback = null;

    public boolean bound = false;

    private boolean bindHeld = false;

    public Felica felica = null;

    public void connect(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null!!");
        }
        Intent intent = new Intent();
        intent.setClass(context, Felica.class);
        if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            bindHeld = true;
        } else {
            notifyBindRefused();
        }
    }

    /** Same as {@link #connect(Context)}, under the name some callers use. */
    public void bindFelica(Context context) {
        connect(context);
    }

    public void disconnect(Context context) {
        if (bindHeld && context != null) {
            context.unbindService(this);
        }
        bindHeld = false;
        bound = false;
        felica = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof Felica.LocalBinder)) {
            // Not the chip library's service in this process: nothing to hand over.
            notifyBindRefused();
            return;
        }
        Felica instance = ((Felica.LocalBinder) binder).getInstance();
        this.felica = instance;
        this.bound = true;
        ConnectorCallback cb = callback;
        if (cb != null) {
            cb.onFelicaReady(instance);
            cb.onFelicaObtained(instance);
            cb.onFelicaDeviceReady(instance);
            cb.notifyFelicaReady(instance);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.bound = false;
        this.felica = null;
        ConnectorCallback cb = callback;
        if (cb != null) {
            cb.onConnectFailed();
            cb.onConnect();
            cb.onDisconnected();
            cb.onFailure();
            cb.onFelicaStopRequested();
            cb.notifyFailure();
        }
    }

    private void notifyBindRefused() {
        ConnectorCallback cb = callback;
        if (cb != null) {
            cb.onConnected();
            cb.onDisconnect();
            cb.onFelicaReady();
            cb.notifyReady();
        }
    }

    /**
     * Receiver of the connector's events. Each event has several names (one per caller); every
     * name of an event is called, and the ones a receiver does not override do nothing.
     */
    public interface ConnectorCallback {

        // The Felica instance is ready.
        default void onFelicaReady(Felica felica) {
        }

        default void onFelicaObtained(Felica felica) {
        }

        default void onFelicaDeviceReady(Felica felica) {
        }

        default void notifyFelicaReady(Felica felica) {
        }

        // The bind was refused: the session cannot go on.
        default void onConnected() {
        }

        default void onDisconnect() {
        }

        default void onFelicaReady() {
        }

        default void notifyReady() {
        }

        // The service was disconnected.
        default void onConnectFailed() {
        }

        default void onConnect() {
        }

        default void onDisconnected() {
        }

        default void onFailure() {
        }

        default void onFelicaStopRequested() {
        }

        default void notifyFailure() {
        }
    }
}
