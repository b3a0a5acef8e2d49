/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The secure-server client: an online session in which the app's server changes the chip (charge,
 * gift, issue, delete). Bound as a local service; the binder is a {@link LocalBinder}.
 * <p>
 * The stand-in's session with the server at the URL given to {@link #start(String)}: it POSTs the
 * chip's state as a form ({@code idm}, {@code edy_no}, {@code balance}, {@code issued}) and applies
 * what the reply (properties text) orders: {@code issue=<card number>}, {@code add=<yen>} with
 * {@code kind=charge|gift|recovery|pay}, {@code delete=true}. Then it reports
 * {@link FSCEventListener#finished(int)} with status 0, or errorOccurred when the server cannot be
 * reached, answers with an HTTP error, or orders what the chip cannot do.
 */
public class FSC extends Service {

    private Felica felica;
    private FSCEventListener listener;
    private DeviceList deviceList;

    /** Binder of the local service. */
    public class LocalBinder extends Binder {

        public FSC getInstance() {
            return FSC.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** The library refuses the settings of an FSC without a chip (FelicaException, type 60). */
    public synchronized void setFelica(Felica felica) throws FelicaException {
        requireChip();
        this.felica = felica;
    }

    public synchronized void setDeviceList(DeviceList deviceList) throws FelicaException {
        requireChip();
        this.deviceList = deviceList;
    }

    public synchronized void setFSCEventListener(FSCEventListener listener) throws FelicaException {
        requireChip();
        this.listener = listener;
    }

    private static void requireChip() throws FelicaException {
        if (!ChipStore.get().isPresent()) {
            throw new FelicaException(1, 60, "FeliCa chip not found");
        }
    }

    public synchronized void start(final String url) throws FelicaException {
        if (url == null || listener == null || deviceList == null) {
            throw new IllegalArgumentException("url, listener and device list must be set");
        }
        if (felica == null || !felica.isOpened()) {
            throw new FelicaException(1, 0, "FeliCa is not open");
        }
        final FSCEventListener l = listener;
        final ChipStore chip = felica.chip();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSession(url, chip, l);
            }
        }, "fsc-session").start();
    }

    private static void runSession(String url, ChipStore chip, FSCEventListener l) {
        Properties order = new Properties();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body;
            synchronized (chip) {
                body = "idm=" + enc(toHex(chip.idm)) + "&edy_no=" + enc(chip.edyNo == null ? "" : chip.edyNo)
                        + "&balance=" + chip.balance + "&issued=" + chip.issued;
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                l.errorOccurred(2, "HTTP " + code);
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                order.load(new StringReader(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            l.errorOccurred(1, e.getMessage());
            return;
        }
        try {
            if (order.getProperty("issue") != null) {
                chip.issue(order.getProperty("issue").trim());
            }
            if (order.getProperty("add") != null) {
                chip.addValue(ChipStore.kindCode(order.getProperty("kind", "charge").trim()),
                        Long.parseLong(order.getProperty("add").trim()));
            }
            if ("true".equalsIgnoreCase(order.getProperty("delete", "").trim())) {
                chip.delete();
            }
        } catch (RuntimeException e) {
            l.errorOccurred(3, e.getMessage());
            return;
        }
        l.finished(0);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
