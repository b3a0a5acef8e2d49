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
 * reached, answers with an HTTP error, or orders what the chip cannot do (a value over its holding
 * limit: the refusal is posted back to the server, {@code refused=<session>}, before the error).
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
        String body;
        synchronized (chip) {
            body = "idm=" + enc(toHex(chip.idm)) + "&edy_no=" + enc(chip.edyNo == null ? "" : chip.edyNo)
                    + "&balance=" + chip.balance + "&issued=" + chip.issued;
        }
        try {
            String reply = post(url, body);
            if (reply == null) {
                l.errorOccurred(2, "HTTP error");
                return;
            }
            order.load(new StringReader(reply));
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
            // The chip refused the order: the server hears of it in the session's next round (it books nothing).
            if (order.getProperty("session") != null) {
                try {
                    post(url, body + "&refused=" + enc(order.getProperty("session").trim()));
                } catch (IOException ignored) {
                    // the server could not be told; the session still ends in the error
                }
            }
            l.errorOccurred(3, e.getMessage());
            return;
        }
        l.finished(0);
    }

    /** One round of the session: POSTs the form, returns the reply's text, or null for an HTTP error. */
    private static String post(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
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
