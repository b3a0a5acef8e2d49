/*
 * Sets up and drives Firebase Remote Config. initialize gets the default client, requests a
 * 43200-second minimum fetch interval, and loads key/value defaults from an XML resource into the
 * default cache. When that completes, it calls fetch without a callback. fetch chains a throttled
 * fetch, result mapping and update application, then reports through FetchSuccessListener and
 * FetchFailureListener on mainExecutor. The singleton holder creates and initializes one instance
 * on first access, and config must be set by initialize before fetch or the key enums read it.
 */
package app.config2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.provider.RequestProvider;
import firebase.FirebaseInstallations;
import callbacks.ApplyUpdateTask;
import remoteconfig.ConfigClient;
import remoteconfig.ConfigComponent;
import remoteconfig.ConfigSettings;
import remoteconfig.FetchCallable;
import remoteconfig.ActivateMapper;
import remoteconfig.ResultMapper;
import configinternal.ThrottledFetch;
import com.google.firebase.remoteconfig.internal.a_2;
import com.google.firebase.remoteconfig.internal.b_2;
import com.google.firebase.remoteconfig.internal.c_2;

/**
 * FireBase RemoteConfigManager
 */
public final class RemoteConfigManager {

    /**
     * Client assigned by initialize; fetch and the key enums read its executor, context, caches
     * and fetch handler.
     */
    public ConfigClient config;

    /**
     * Executor
     * <p>
     * 呼び出したスレッドの Looper（無ければ Main Looper）の Handler で動作するExecutor
     */
    public static final Executor mainExecutor = new Executor() {
        // A ThreadLocal makes each calling thread post to a Handler on its own Looper, or on the
        // main Looper when it has none.
        public final MainHandlerHolder handler = new MainHandlerHolder();

        @Override
        public final void execute(final Runnable runnable) {
            ((Handler) handler.get()).post(runnable);
        }
    };

    public static final class SingletonHolder {
        public static final RemoteConfigManager INSTANCE;
        static {
            // JVM class initialization runs this block once, so INSTANCE is seen only after
            // initialize has been called on it.
            final RemoteConfigManager instance = new RemoteConfigManager();
            instance.initialize();
            INSTANCE = instance;
        }
    }

    /**
     * ValueのFetchを行う
     *
     * @param callback リクエストに対するコールバック
     */
    public final void fetch(final RequestProvider callback) {

        final b_2 helper = this.config.fetchHandler;
        final c_2 metadataClient = helper.h;
        // The stored interval falls back to b_2.j when unset, and developer mode forces it to
        // zero.
        long minimumFetchInterval = metadataClient.a.getLong("minimum_fetch_interval_in_seconds", b_2.j);
        if (metadataClient.a.getBoolean("is_developer_mode_enabled", false)) {
            minimumFetchInterval = 0;
        }
        // ThrottledFetch runs on helper.c after helper.f.c() completes, receiving the computed
        // interval, and ResultMapper then maps its successful result.
        final Task onSuccessTask = helper.f.c().continueWithTask(helper.c, new ThrottledFetch(helper, minimumFetchInterval))
                .onSuccessTask(ResultMapper.INSTANCE);

        final ConfigClient remoteConfig = this.config;
        // ApplyUpdateTask runs on the client's executor, while both listeners run through
        // mainExecutor, so startup state changes on a Looper thread.
        onSuccessTask.onSuccessTask(remoteConfig.executor, new ApplyUpdateTask(remoteConfig))
                .addOnCompleteListener(mainExecutor, new FetchSuccessListener(callback))
                .addOnFailureListener(mainExecutor, new FetchFailureListener(callback));
    }

    /**
     * Remote Config の初期化を行う
     */
    public final void initialize() {

        // 初回設定
        this.config = FirebaseInstallations.getInstance().get(ConfigComponent.class).getDefault();

        final ConfigSettings.Builder builder = new ConfigSettings.Builder();
        // Reading b_2.k initializes b_2
        final int[] backoffDurations = b_2.k;
        // 43200 seconds is 12 hours between allowed fetches.
        builder.minimumFetchIntervalInSeconds = 43200L;
        final ConfigSettings configSettings = new ConfigSettings(builder);
        final ConfigClient remoteConfig = this.config;
        // The settings task is not awaited, so loading defaults starts at once.
        Tasks.call(remoteConfig.executor, new FetchCallable(remoteConfig, configSettings));

        // XMLからデフォルト値を読み込んで設定し、完了後にfetchを行う
        final ConfigClient remoteConfig2 = this.config;
        final Context context = remoteConfig2.context;
        final HashMap hashMap = new HashMap();

        // Parser errors are swallowed, leaving whatever pairs were collected before the failure in
        // the map.
        try {
            final Resources resources = context.getResources();
            if (resources != null) {
                // Each entry element in this XML resource supplies its key and value through child
                // text nodes.
                final XmlResourceParser xmlResourceParser = resources.getXml(2132017156);
                try {
                int eventType = xmlResourceParser.getEventType();
                String name = null;
                String attributeValue = null;
                String entryValue = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        name = xmlResourceParser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // At the end of an entry, the pair is stored only when both texts were
                        // seen; a duplicate key keeps the later value. Both are reset so nothing
                        // leaks into the next entry.
                        if (xmlResourceParser.getName().equals("entry")) {
                            if (attributeValue != null && entryValue != null) {
                                hashMap.put(attributeValue, entryValue);
                            }

                            attributeValue = null;
                            entryValue = null;
                        }

                        // Clearing name on every end tag keeps text between tags from being taken
                        // as a key or value.
                        name = null;
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (name != null) {
                            switch (name) {
                                case "key":
                                    attributeValue = xmlResourceParser.getText();
                                    break;
                                case "value":
                                    entryValue = xmlResourceParser.getText();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    eventType = xmlResourceParser.next();
                }
                } finally {
                    xmlResourceParser.close();
                }
            }
        } catch (XmlPullParserException | IOException e) {
        }

        Task activatorTask;
        try {
            final a_2.a_3 requestBuilder = a_2.b();
            // The collected pairs become the JSON defaults written to the default cache, and
            // ActivateMapper maps the put result.
            requestBuilder.a = new JSONObject(hashMap);
            final a_2 request = new a_2(requestBuilder.a, requestBuilder.b, requestBuilder.c);
            activatorTask = remoteConfig2.defaultConfigsCache.d(request).onSuccessTask(ActivateMapper.INSTANCE);
        } catch (JSONException e) {
            // A completed task stands in after a JSONException, so the follow-up fetch still runs.
            activatorTask = Tasks.forResult(null);
        }
        activatorTask.addOnCompleteListener(mainExecutor, new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(final Task<Void> task) {
                task.isSuccessful();
                // Fetch runs whether or not the defaults were stored, with a null callback so no
                // startup state changes.
                fetch(null);
            }
        });
    }
}
