/*
 * Shared helpers for the discover feature: a single background executor and a handler bound to the
 * main looper, the path of the cached app list, a reader that deserializes that cache into a
 * DiscoverAppList, a local broadcast sender, and a Gson deserializer for UTC timestamps. The cache
 * reader and the path helper share one file name, so both must change together.
 */
package jp.co.valvilio.sdtd.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

public class DiscoverUtil {

    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The system may clear the cache directory, so callers must expect the file to be absent;
     * loadAppListFromCache then returns null.
     */
    public static String getAppListFilePath(final Context context) {
        return context.getCacheDir() + "/discoverapplist";
    }

    /**
     * Attempts to load the cached app list.
     *
     * @param context the Context
     * @return the cached app list or null if it could not be loaded.
     */
    public static DiscoverAppList loadAppListFromCache(Context context) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        DiscoverAppList appList = null;
        try {
            // A missing file throws here and lands in the catch, leaving the result null.
            fis = new FileInputStream(getAppListFilePath(context));
            ois = new ObjectInputStream(fis);

            Object loaded = ois.readObject();
            if (loaded instanceof DiscoverAppList) {
                appList = (DiscoverAppList) loaded;
            } else {
                // If the cached file was incompatible, delete it.
                ois.close();
                // Clearing ois makes the finally block close fis instead of closing the object
                // stream a second time.
                ois = null;
                new File(getAppListFilePath(context)).delete();
            }
        } catch (Exception e) {
            // Any failure here, such as a missing file, an I/O error or a class mismatch while
            // reading the object, is dropped, and the method returns null.
            e.getMessage();
        } finally {
            // Closing the object stream also closes the file stream it wraps, so fis is closed
            // directly only when ois was never built or was cleared above.
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }

        return appList;
    }

    /**
     * Null extras are left out, so receivers get null for those keys; LocalBroadcastManager
     * delivers only to receivers registered with it in this process.
     */
    public static void sendAppBroadcast(Context context, String action, String storeUrl, String app) {
        Intent intent = new Intent(action);
        if (storeUrl != null) {
            intent.putExtra("prStoreUrl", storeUrl);
        }
        if (app != null) {
            intent.putExtra("prApp", app);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Custom deserializer for the Date data type
     */
    public static class DateDeserializer implements JsonDeserializer {

        /**
         * SimpleDateFormat keeps mutable parse state, so one DateDeserializer instance should not
         * parse on several threads at once.
         */
        public final DateFormat formatWithoutMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        public final DateFormat formatWithMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

        public DateDeserializer() {
            // The quoted 'Z' is a literal, not a zone pattern, so without setting GMT a string
            // ending in Z would be read in the device's local zone.
            formatWithoutMillis.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatWithMillis.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String strDate = json.getAsString();
            try {
                try {
                    // A string with milliseconds, such as one ending ":05.123Z", fails this
                    // pattern at the '.', where the literal Z is expected, and then matches the
                    // second pattern.
                    return new Date(formatWithoutMillis.parse(strDate).getTime());
                } catch (ParseException e) {
                    // fall back to the format with milliseconds
                    return new Date(formatWithMillis.parse(strDate).getTime());
                }
            } catch (ParseException e1) {
                e1.getMessage();
                // When both patterns fail, the field gets null instead of the whole JSON parse
                // aborting; a null end date makes MarkNewInfo.isActive return false.
                return null;
            }
        }
    }
}
