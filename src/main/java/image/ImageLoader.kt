package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.crash.ErrorReporter
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Loads a picture from a web address into an image view: `ImageLoader.with(context).load(url).into(view)`.
 * The download runs on a background thread; the picture is set on the main thread if the view is still
 * there. A failed download leaves the view's own picture and is reported.
 */
class ImageLoader private constructor(private val context: Context) {

    companion object {
        private val executor: ExecutorService = Executors.newFixedThreadPool(2)
        private val mainHandler = Handler(Looper.getMainLooper())

        /** A loader for the screen (or application) context. */
        @JvmStatic
        fun with(context: Context): ImageLoader = ImageLoader(context.applicationContext ?: context)

        /** The same loader reached as `ImageLoader.instance.from(context)`. */
        @JvmStatic
        val instance: Factory = Factory()
    }

    /** Hands out loaders: `ImageLoader.instance.from(context)`. */
    class Factory {
        fun from(context: Context): ImageLoader = with(context)
    }

    /** One picture to load. */
    inner class Request(val url: String) {

        /** Picture of the app shown in place of the web picture (resource id), 0 for none. */
        var placeholder: Int = 0

        /** A bundled picture of the app instead of a web address (resource id), 0 for none. */
        var resourceId: Int = 0

        private var prepared = false

        /** The placeholder is shown as soon as the request goes into a view. */
        fun prepare(): Request {
            prepared = true
            return this
        }

        /** Downloads the picture and shows it in the view. */
        fun into(view: ImageView) {
            if (resourceId != 0) {
                view.tag = null
                view.setImageResource(resourceId)
                return
            }
            if (prepared && placeholder != 0) {
                view.setImageResource(placeholder)
            }
            val target = WeakReference(view)
            view.tag = url
            executor.execute {
                val bitmap = download(url)
                if (bitmap != null) {
                    mainHandler.post {
                        val v = target.get()
                        // A view reused for another address meanwhile keeps the newer one.
                        if (v != null && url == v.tag) {
                            v.setImageBitmap(bitmap)
                        }
                    }
                }
            }
        }
    }

    /** The picture at this web address. */
    fun load(url: String): Request = Request(url)

    /** The picture at this web address (the same as load). */
    fun loadUrl(url: String): Request = Request(url)

    /** A bundled picture of the app. */
    fun loadResource(resourceId: Int): Request {
        val request = Request("")
        request.resourceId = resourceId
        return request
    }

    private fun download(url: String): Bitmap? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            null
        } finally {
            connection?.disconnect()
        }
    }
}
