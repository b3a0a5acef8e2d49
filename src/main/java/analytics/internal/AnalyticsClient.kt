package analytics.internal

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.valvilio.tech.mobile.analytics.Event
import java.io.IOException
import java.util.Date
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**  This class is the entry point for our engine; it receives data from the sdk and runs it through
 * trackers. */

internal class AnalyticsClient(ctx: Context, isTest: Boolean) : SessionTracker() {

    /** The debug logger. */
    val logger: DebugLogger = DebugLogger()
    /** The application context reference. */
    val context: Context = ctx.applicationContext
    /** The single instance local cache reference. */
    val cache: LocalCache
    /** The collection of trackers. */
    val trackers: ArrayList<Tracker> = ArrayList()
    /** The life cycle observer to to detect activity foreground and background events. */
    val lifecycleObserver: AppLaunchMonitor = AppLaunchMonitor(context)
    /**  A single thread executor service. */
    val executor: ExecutorService
    /** Lazily created on first access. */
    val deliveryLazy = lazy(LocationHelperProvider(null, this))
    /** Tools to deal with cookies and cookie stores. */
    private val cookieManagerLazy: Lazy<CookieSynchronizer>
    /** The sessionId for current app lifecycle session. */
    var sessionId: String = ""
    /** The date and time of when this instance was created. */
    val createdDate: Date = Date()
    /** A flag to indicate if this instance is enabled or not. */
    @set:JvmName("enabledFlag") var enabled: Boolean = true
    /** A temporary storage for a list of events to be processed after sdk has been initialized. */
    val pendingEvents: ArrayList<Event> = ArrayList(10)
    /** A flag to indicate the sdk is still initializing; incoming events are queued while it is set. */
    val initialized: AtomicBoolean
    /** Determine whether the user is logged in or anonymous. */
    val loggedIn: AtomicBoolean
    /**  The coroutine CoroutineDispatcher */
    private var dispatcher: CoroutineDispatcher

    /**  The app set id used as identifier. */
    var appSetId: String? = null
    /**  The stored app set id. */
    var appSetIdStored: String? = null
    /**  Set identifer client. */
    var appSetClient: AppSetIdClient? = null

    /** Cookie fetcher instance to get cookie. */
    private val cookieFetcher: RealRpCookieFetcher
    /*
     * :initialize the class and its dependencies
     */
    init {
        // The synchronizer is created here in the constructor; the lazy wrapper hands back that
        // same instance on every access.
        val cookieSync: CookieSynchronizer? = CookieSynchronizer()
        cookieManagerLazy = lazy { cookieSync ?: CookieSynchronizer() }

        // LocalCache is shared by every client in the process; only the first one creates it, and
        // later ones reuse it whatever context they are given.
        if (LocalCache.instance == null) {
            LocalCache.instance = LocalCache(ctx)
        }
        cache = LocalCache.instance as LocalCache
        // Tasks on this executor run one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor()

        initialized = AtomicBoolean(false)
        loggedIn = AtomicBoolean(false)
        dispatcher = Dispatchers.IO

        // In test mode the dispatcher is swapped and one event named "test" is queued before
        // anything else.
        if (isTest) {
            dispatcher = Dispatchers.Unconfined
            pendingEvents.add(Event("test", null))
        }

        val receiver = AnalyticsReceiver(cache)
        val filter = IntentFilter().apply {
            addAction("com.valvilio.esd.sdk.events.user.login")
            addAction("com.valvilio.esd.sdk.events.user.easyid")
            addAction("com.valvilio.esd.sdk.events.user.logout")
            addAction("com.valvilio.esd.sdk.events.push.notify")
            addAction("com.valvilio.esd.sdk.events.push.received")
            addAction("com.valvilio.esd.sdk.events.discover.visitpreview")
            addAction("com.valvilio.esd.sdk.events.discover.redirectpreview")
            addAction("com.valvilio.esd.sdk.events.discover.showmorepreview")
            addAction("com.valvilio.esd.sdk.events.discover.tappreview")
            addAction("com.valvilio.esd.sdk.events.discover.visitpage")
            addAction("com.valvilio.esd.sdk.events.discover.redirectpage")
            addAction("com.valvilio.esd.sdk.events.discover.tappage")
        }
        // Both receivers are registered with the local broadcast manager, so only broadcasts sent
        // inside this process reach them.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, filter)
        (context.applicationContext as Application)
            .registerActivityLifecycleCallbacks(lifecycleObserver.lifecycleCallbacks)
        val legacyReceiver = LegacyEventReceiver()
        val legacyFilter = IntentFilter()
        legacyFilter.addAction("jp.co.valvilio.sdtd.analytics.ExternalEvent")
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(legacyReceiver,legacyFilter)

        // Each client starts with a fresh random session id; resetSessionId replaces it.
        sessionId = UUID.randomUUID().toString()

        val url = EndpointResolver.getEndpointUrl(context)
        // The shared fetcher is rebuilt when it is missing, has no url, or its url does not
        // contain the endpoint, ignoring case.
        if (RealRpCookieFetcher.instance?.url?.contains(url,true) != true) {
            RealRpCookieFetcher.instance =
                RealRpCookieFetcher(context, url)
        }
        cookieFetcher = RealRpCookieFetcher.instance as RealRpCookieFetcher

        // from now on incoming events are queued
        initialized.set(true)

        //Use AppSetIdClient to get AppSetId.
        val client = AppSet.getClient(context)
        // The app set id is delivered asynchronously to the listener; the constructor does not
        // wait for it.
        val task = client.appSetIdInfo
        val taskListener = AppSetIdListener(this)
        task.addOnCompleteListener(taskListener)

        // load the tracker factories listed in analytics.properties and add their trackers
        val classLoader = AnalyticsClient::class.java.classLoader!!
        val factories = HashSet<TrackerFactory>()
        // A missing file, a missing or empty factories key, or an IOException all yield no
        // factories. Names are split on commas without trimming, so list them as a,b with no
        // spaces.
        val factoryNames: List<String> = try {
            val stream = classLoader.getResourceAsStream("analytics.properties")
            val properties = Properties()
            if (stream != null) {
                properties.load(stream)
                stream.close()
            }
            val factoriesList: String? = properties.getProperty("factories", "")
            if (factoriesList != null && factoriesList.isNotEmpty()) {
                factoriesList.split(",")
            } else {
                emptyList()
            }
        } catch (e: IOException) {
            DebugLogger().debugWithCause("Failed to load factory names", e)
            emptyList()
        }
        for (name in factoryNames) {
            // Names that cannot be loaded, are not a TrackerFactory or cannot be instantiated are
            // skipped; any other exception escapes the constructor.
            val factory = try {
                classLoader.loadClass(name).newInstance() as? TrackerFactory
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: ClassCastException) {
                null
            } catch (e: IllegalAccessException) {
                null
            } catch (e: InstantiationException) {
                null
            }
            if (factory != null) {
                factories.add(factory)
            }
        }
        // HashSet order is unspecified, so trackers need not follow the order of the file.
        for (factory in factories) {
            val tracker = factory.create(context)
            for (added in trackers) {
                // Two trackers of the same class abort construction with IllegalArgumentException.
                require(tracker.javaClass != added.javaClass) { "Tracker is already added." }
            }
            trackers.add(tracker)
        }
    }

    /** Clear the ra_uid cookie from the shared cookie manager. */
    override fun clearCookies() {
        val cookieSync = getCookieManager()
        val domain = ".analytics.example"
        if (domain.isNotEmpty()) {
            val manager = cookieSync.cookieManager
            manager.setAcceptCookie(true)
            // An empty value with max-age=0 expires ra_uid for the domain; flush persists the
            // change.
            manager.setCookie(domain, "ra_uid=;max-age=0")
            manager.flush()
        }
    }

    /** Enable or disable the sdk. */
    override fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }

    /** Enable or disable tracking of visits for an activity. */
    override fun setLifecycleTracking(isEnabled: Boolean) {
        lifecycleObserver.visitTrackingEnabled = isEnabled
    }

    /** Set the logged-in state and update the ra_uid cookie accordingly. */
    override fun setLoggedIn(isLoggedIn: Boolean) {
        loggedIn.set(isLoggedIn)
        if (loggedIn.get() && !initialized.get()) {
            // An empty device id is passed as null.
            getCookieManager().setUserIdCookie(DeviceIdentifier.instance?.deviceId?.takeIf { it.isNotEmpty() },
                appSetId)
        } else if (!loggedIn.get()) {
            clearCookies()
        }
    }

    override fun resetSessionId() {
        this.sessionId = UUID.randomUUID().toString()
    }

    /*
     * :process event in coroutine and return to caller immediately
     */
    /** Track the event with the collection of trackers currently available in the sdk. */
    override fun track(event: Event) {
        // Names are matched exactly; ignored events are dropped before queuing or tracking.
        if (ignoredEvents.contains(event.name)) { return /* event will be filtered */ }
        // put events on the queue if sdk is still initializing
        if (initialized.get()) {
            // While the flag is set, events go to pendingEvents and reach no tracker.
            pendingEvents.add(event)
        } else {
            // Each call launches its own coroutine and returns at once; a new collector is built
            // per event.
            CoroutineScope(dispatcher).launch {
                val collector = withContext(
                    context = dispatcher,
                    block = {
                        UserDataCollector(this@AnalyticsClient)
                    }
                )
                logger.debug("\u2699\uFE0F Processing event %s", event.name)
                val processed = withContext(
                    context = dispatcher,
                    block = {
                        var done: Boolean = false
                        trackers.forEach {
                            // Every tracker sees the event even after one accepts it; the result
                            // is true if any returned true.
                            tracker ->
                            if (tracker.track(event,collector)) done = true
                        }
                        done //return
                    }
                )
                if (!processed) logger.debug("No tracker processed event: %s", event.name)
            }
        }
    }

    /** Allow cookies for all hosts or not. */
    override fun setCookieDebug(allowAllDebug: Boolean) {
        (cookieFetcher.cookieManager.cookieStore as RpCookieStore).allowAllHosts = allowAllDebug
    }

    /*
     * :Getter for the lazily created cookie synchronizer
     */
    fun getCookieManager(): CookieSynchronizer { return cookieManagerLazy.value }

    /*
     * :internal companion
     */
    companion object {
        /**  List of ignore events. */
        @JvmField
        val ignoredEvents: ArrayList<String> = arrayListOf()
    }
}
