/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Access to the phone's chip. Bound as a local service; the binder is a {@link LocalBinder}.
 * Order of use: activateFelica (asynchronous) → open → select → reads → close → inactivateFelica.
 * Errors are FelicaExceptions with the ids and types that the app's error mapping reads: no chip
 * (type 60), chip locked (id 8, type 55), held by another application (id 3, type 7), e-money not
 * issued (id 5, type 11).
 */
public class Felica extends Service {

    /** Version of this stand-in. */
    private static final String VERSION = "stand-in 1.0";

    private final ChipStore chip;
    private boolean activated;
    private boolean opened;
    private boolean selected;

    public Felica() {
        this.chip = ChipStore.get();
    }

    /** Binder of the local service. */
    public class LocalBinder extends Binder {

        public Felica getInstance() {
            return Felica.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Whether the phone has a chip. */
    public static boolean isFelicaSupported() {
        return ChipStore.get().isPresent();
    }

    public static String getMFCVersion(Context context) throws FelicaException {
        if (!ChipStore.get().isPresent()) {
            throw new FelicaException(1, 60, "MFC not found");
        }
        return VERSION;
    }

    /**
     * Checks the app's permit (the certificates are passed on as the app holds them; the stand-in
     * only requires that there are some) and reports on another thread, as the library does.
     */
    public void activateFelica(String[] certificates, final FelicaEventListener listener) throws FelicaException {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!chip.isPresent()) {
            throw new FelicaException(1, 60, "FeliCa chip not found");
        }
        final boolean permitted = certificates != null && certificates.length > 0;
        final boolean busy = "busy".equals(chip.state);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!permitted) {
                    listener.errorOccurred(3, "permit check failed", null);
                } else if (busy) {
                    listener.errorOccurred(7, "used by another application", new AppInfo("other application"));
                } else {
                    synchronized (Felica.this) {
                        activated = true;
                    }
                    listener.finished();
                }
            }
        }, "felica-activate").start();
    }

    public synchronized void inactivateFelica() throws FelicaException {
        opened = false;
        selected = false;
        activated = false;
    }

    public synchronized void open() throws FelicaException {
        if (!activated) {
            throw new FelicaException(1, 0, "FeliCa is not activated");
        }
        if ("busy".equals(chip.state)) {
            throw new FelicaException(3, 7, null);
        }
        if ("locked".equals(chip.state)) {
            throw new FelicaException(8, 55, "FeliCa is locked");
        }
        opened = true;
    }

    public synchronized void close() throws FelicaException {
        opened = false;
        selected = false;
    }

    public synchronized void select(int systemCode) throws FelicaException {
        requireOpen();
        if (systemCode != ChipStore.SYSTEM_CODE) {
            throw new FelicaException(2, 0, "system code not found");
        }
        selected = true;
    }

    /** Select with a first argument the app passes as 1 (a single target). */
    public synchronized void select(int target, int systemCode) throws FelicaException {
        if (target < 0) {
            throw new IllegalArgumentException("target: " + target);
        }
        select(systemCode);
    }

    public synchronized byte[] getIDm() throws FelicaException {
        requireSelected();
        return chip.idm.clone();
    }

    public synchronized byte[] getICCode() throws FelicaException {
        requireSelected();
        return chip.icCode.clone();
    }

    public synchronized byte[] getContainerIssueInformation() throws FelicaException {
        requireSelected();
        return chip.containerIssueInformation.clone();
    }

    public synchronized int getKeyVersion(int serviceCode) throws FelicaException {
        requireSelected();
        return chip.keyVersion(serviceCode);
    }

    public synchronized Data[] read(BlockList blockList) throws FelicaException {
        requireSelected();
        if (blockList == null || blockList.blocks.isEmpty()) {
            throw new IllegalArgumentException("no blocks to read");
        }
        Data[] out = new Data[blockList.blocks.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = chip.read(blockList.blocks.get(i));
        }
        return out;
    }

    synchronized boolean isOpened() {
        return opened && selected;
    }

    ChipStore chip() {
        return chip;
    }

    private void requireOpen() throws FelicaException {
        if (!opened) {
            throw new FelicaException(1, 0, "FeliCa is not open");
        }
        if ("locked".equals(chip.state)) {
            throw new FelicaException(8, 55, "FeliCa is locked");
        }
    }

    private void requireSelected() throws FelicaException {
        requireOpen();
        if (!selected) {
            throw new FelicaException(1, 0, "no card selected");
        }
    }
}
