package jp.co.valvilio.sdtd.discover;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Entry point of the discover (partner apps) SDK: holds the app-list source that the discover page shows.
 * The list itself comes from the partner-apps service (outside); the last list received is cached on disk.
 */
public final class DiscoverManager {

    /** The one manager of the process. */
    public static final DiscoverManager instance = new DiscoverManager();

    private final Source source = new Source();

    private DiscoverManager() {
    }

    public Source getSource() {
        return source;
    }

    /** Receives the app list on the main thread. */
    public interface Listener {
        void onAppListLoaded(DiscoverAppList appList);
    }

    /**
     * Loads the app list: the cached list first (if any), then the list fetched from the service URL,
     * which also replaces the cache. A failed fetch leaves the cached (or empty) list.
     */
    public static final class Source {
        private volatile DiscoverAppList last;

        public DiscoverAppList getLast() {
            return last;
        }

        public void load(final Context context, final Listener listener) {
            final Context app = context.getApplicationContext();
            final String url = app.getString(R.string.discover_app_list_url);
            DiscoverUtil.executor.execute(new Runnable() {
                @Override
                public void run() {
                    DiscoverAppList cached = DiscoverUtil.loadAppListFromCache(app);
                    if (cached != null) {
                        deliver(cached, listener);
                    }
                    DiscoverAppList fetched = fetch(url);
                    if (fetched != null) {
                        store(app, fetched);
                        deliver(fetched, listener);
                    }
                }
            });
        }

        private void deliver(final DiscoverAppList list, final Listener listener) {
            last = list;
            DiscoverUtil.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAppListLoaded(list);
                }
            });
        }

        static DiscoverAppList fetch(String url) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return parse(out.toString("UTF-8"));
            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /** Parses the service's JSON ({"apps":[...]}) with the SDK's date format. */
        public static DiscoverAppList parse(String json) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DiscoverUtil.DateDeserializer()).create();
            DiscoverAppList list = gson.fromJson(json, DiscoverAppList.class);
            if (list != null && list.apps == null) {
                list.apps = new java.util.ArrayList<>();
            }
            return list;
        }

        private static void store(Context context, DiscoverAppList list) {
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(DiscoverUtil.getAppListFilePath(context)))) {
                oos.writeObject(list);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
