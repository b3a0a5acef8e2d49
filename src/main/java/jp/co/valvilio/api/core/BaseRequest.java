package jp.co.valvilio.api.core;

import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;

import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Abstract {@link Request} class used as the base for all requests to the API.
 *
 * @param <T> the response type
 */
public abstract class BaseRequest<T> extends Request<T>
{
    /**
     * These durations are in seconds, the unit setCachingTtl expects. DAY is 86400.
     */
    public static final long MIN = 60;

    public static final long HOUR = 60 * MIN;

    public static final long DAY = 24 * HOUR;

    /**
     * Caching strategies
     */
    public enum CachingStrategy
    {
        /** Never cache */
        NEVER,
        /** Cache if server returns cache headers */
        SERVER,
        /** Cache using the manually set TTL, soft TTL or ETag */
        MANUAL;
    }

    /**
     * Name-value pair, similar to Apache NameValuePair
     */
    public static final class NameValuePair
    {
        /** Name */
        public final String name;
        /** Value */
        public final String value;

        /**
         * Construct a name-value pair
         *
         * @param name  name, must not be null
         * @param value value, must not be null
         */
        public NameValuePair(final String name, final String value)
        {
            this.name = name;
            this.value = value;
        }
    }

    private final Listener<T> mListener;
    private final String TAG = getClass().getSimpleName();
    private int mMethod;
    private Uri mUrl = Uri.EMPTY;
    private String mRedirectUrl = null;
    private Map<String, String> mHeaderParams = new HashMap<String, String>();
    private List<NameValuePair> mQueryParams = new ArrayList<NameValuePair>();
    private List<NameValuePair> mBodyParams = new ArrayList<NameValuePair>();
    private long mTtl = 0;
    private long mSoftTtl = 0;
    private String mETag = null;
    private CachingStrategy mCachingStrategy = CachingStrategy.SERVER;
    private Priority mPriority = Priority.NORMAL;
    private String mCacheKey;
    private String mCacheKeySuffix = "";

    /**
     * Removes every entry with the name, not only the first. Removing through the iterator avoids
     * a ConcurrentModificationException.
     */
    private static void removeParam(final List<NameValuePair> params,
                                    final String name)
    {
        for (final Iterator<NameValuePair> it = params.iterator(); it.hasNext(); )
        {
            final NameValuePair param = it.next();
            if (param.name.equals(name))
            {
                it.remove();
            }
        }
    }

    /**
     * Each pair is written as name=value followed by '&', so the output keeps a trailing '&'. For
     * example, [("q","a b"),("n","1")] encodes as "q=a+b&n=1&".
     */
    private static byte[] encodeParameters(final List<NameValuePair> params,
                                           final String paramsEncoding)
    {
        final StringBuilder encodedParams = new StringBuilder();
        try
        {
            for (final NameValuePair param : params)
            {
                encodedParams.append(URLEncoder.encode(param.name, paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(param.value, paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Creates a new GET request with an empty URL.
     *
     * @param listener      Listener to receive the response
     * @param errorListener Error listener, or null to ignore errors
     */
    public BaseRequest(Listener<T> listener, ErrorListener errorListener)
    {
        this(Method.GET, "", listener, errorListener);
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the response at
     * @param listener      Listener to receive the response
     * @param errorListener Error listener, or null to ignore errors
     */
    public BaseRequest(int method, String url, Listener<T> listener, ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mListener = listener;
        mMethod = method;
        if (url != null)
        {
            mUrl = Uri.parse(url);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getCacheKey()
     */
    @Override
    public synchronized String getCacheKey()
    {
        // The key is built once, on the first call, and then kept. Later changes to the method,
        // URL, query or suffix leave it unchanged; only setCacheKey replaces it. It uses the
        // origin URL, so a redirected request shares its cache key with the original one.
        if (mCacheKey == null)
        {
            mCacheKey = mMethod + ":" + getOriginUrl() + ":" + mCacheKeySuffix;
        }
        return mCacheKey;
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders()
    {
        // Callers get a read-only view; changes must go through setHeader or removeHeader.
        return Collections.unmodifiableMap(mHeaderParams);
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getMethod()
     */
    @Override
    public int getMethod()
    {
        return mMethod;
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getBody()
     */
    @Override
    public byte[] getBody()
    {
        // Returns null rather than an empty array when there are no body parameters.
        return mBodyParams.isEmpty()
                ? null
                : encodeParameters(mBodyParams, getParamsEncoding());
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getParams()
     */
    @Override
    public Map<String, String> getParams()
    {
        // Body parameters are encoded by getBody from an ordered list that allows duplicate names,
        // which a Map cannot represent.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * See method {@link BaseRequest#setPriority(Priority)}
     */
    @Override
    public Priority getPriority()
    {
        return mPriority;
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#getUrl()
     */
    @Override
    public String getUrl()
    {
        // A redirect URL replaces the whole URL, including the query parameters.
        return (mRedirectUrl == null)
                ? getOriginUrl()
                : mRedirectUrl;
    }

    /**
     * Return a string representation of the url of this request with query parameters.
     *
     * @see {@link #getUrl()}
     * @see {@link #setRedirectUrl(String)}
     * @return string representation of the URL with query parameters
     */
    public String getOriginUrl()
    {
        // Query parameters are appended in insertion order on every call, and duplicate names are
        // kept.
        final Uri.Builder builder = mUrl.buildUpon();
        for (final NameValuePair param : mQueryParams)
        {
            builder.appendQueryParameter(param.name, param.value);
        }
        return builder.build().toString();
    }

    /**
     * Append a body parameter. Duplicate names are allowed.
     *
     * @param name  parameter name, must not be null
     * @param value parameter value, must not be null
     */
    public void appendBodyParam(final String name, final Object value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        else if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null");
        }
        mBodyParams.add(new NameValuePair(name, String.valueOf(value)));
    }

    /**
     * Append a query parameter. Duplicate names are allowed.
     *
     * @param name  parameter name, must not be null
     * @param value parameter value, must not be null
     */
    public void appendQueryParam(final String name, final Object value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        else if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null");
        }
        mQueryParams.add(new NameValuePair(name, String.valueOf(value)));
    }

    /**
     * Remove all body parameters with the given name
     *
     * @param name parameter name
     */
    public void removeBodyParam(final String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        removeParam(mBodyParams, name);
    }

    /**
     * Remove all query parameters with the given name
     *
     * @param name parameter name
     */
    public void removeQueryParam(final String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        removeParam(mQueryParams, name);
    }

    /**
     * Remove a header
     *
     * @param name header name
     */
    public void removeHeader(final String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        mHeaderParams.remove(name);
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#setRetryPolicy(com.android.volley.RetryPolicy)
     */
    @Override
    public BaseRequest<?> setRetryPolicy(RetryPolicy retryPolicy)
    {
        return (BaseRequest<?>) super.setRetryPolicy(retryPolicy);
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#setTag(java.lang.Object)
     */
    @Override
    public BaseRequest<T> setTag(Object tag)
    {
        return (BaseRequest<T>) super.setTag(tag);
    }

    /**
     * Queues the request on the given queue.
     *
     * @param queue the queue to add the request to
     * @return the request object, with method chaining support
     */
    public BaseRequest<T> queue(final RequestQueue queue)
    {
        queue.add(this);
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     */
    @Override
    public void deliverResponse(T response)
    {
        if (mListener != null)
        {
            mListener.onResponse(response);
        }
    }

    /**
     * Should be called to parse the response. Use the charset returned by {@link #getResponseCharset(NetworkResponse)} to return a charset.
     * 
     * @param rawResponse
     *                     the raw network response
     * @return parsed response object
     * @throws Exception
     *                     if parsing fails
     */
    public T parseResponse(final NetworkResponse rawResponse) throws Exception
    {
        // The body bytes are decoded with the charset from the Content-Type header.
        return parseResponse(new String(rawResponse.data, getResponseCharset(rawResponse).name()));
    }

    /**
     * Should be called to parse the response as text. Use the charset returned by {@link #getResponseCharset(NetworkResponse)} to return a charset.
     *
     * @param rawNetworkResponseText
     *                     the response body as text
     * @return parsed text response object
     * @throws Exception
     *                     if parsing fails
     */
    public abstract T parseResponse(String rawNetworkResponseText) throws Exception;

    /**
     * Return the character set specified in the response header.
     *
     * @param rawResponse
     *                    the raw network response
     * @return character set specified in the response header, or UTF-8 by default
     */
    public Charset getResponseCharset(final NetworkResponse rawResponse)
    {
        final String contentType = rawResponse.headers.get("Content-Type");
        if (contentType != null)
        {
            // The first segment is the media type, so the scan starts at index 1. For example,
            // `application/json; charset="UTF-8"` yields UTF-8. The "charset" name match is
            // case-sensitive. An illegal or unsupported name moves on to the next segment, and
            // UTF-8 is used when nothing matches.
            final String[] params = contentType.split(";"); //$NON-NLS-1$
            for (int i = 1; i < params.length; i++)
            {
                final String[] pair = params[i].trim().split("="); //$NON-NLS-1$
                if (pair.length == 2 && pair[0].equals("charset")) //$NON-NLS-1$
                {
                    try
                    {
                        return Charset.forName(pair[1].replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (IllegalCharsetNameException e)
                    {
                        // Skip charset with an illegal name
                    }
                    catch (UnsupportedCharsetException e)
                    {
                        // Skip unsupported charset
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    /**
     * Parse the response and return a cache entry for the response, according to the set caching
     * strategy.
     *
     * @param rawResponse
     *          Raw network response
     *
     * @return cache entry to cache, or null if no caching required
     */
    public Cache.Entry parseCache(final NetworkResponse rawResponse)
    {
        // The order matters here. With SERVER, server headers are used only when Expires,
        // Cache-Control or ETag is present; otherwise the manual TTL or ETag still applies. With
        // MANUAL and none of those values set, nothing is cached.
        if (mCachingStrategy == CachingStrategy.NEVER)
        {
            return null;
        }
        else if (mCachingStrategy == CachingStrategy.SERVER &&
                 (rawResponse.headers.get("Expires") != null ||
                  rawResponse.headers.get("Cache-Control") != null ||
                  rawResponse.headers.get("ETag") != null))
        {
            return HttpHeaderParser.parseCacheHeaders(rawResponse);
        }
        else if (mTtl != 0 || mSoftTtl != 0 || mETag != null)
        {
            long now = System.currentTimeMillis();

            final Cache.Entry entry = new Cache.Entry();
            entry.data = rawResponse.data;
            entry.etag = mETag;
            // TTLs are held in seconds and converted to milliseconds from now. For example, a TTL
            // of 3600 gives now + 3,600,000.
            entry.softTtl = now + mSoftTtl * 1000;
            entry.ttl = now + mTtl * 1000;
            entry.serverDate = 0;
            entry.responseHeaders = rawResponse.headers;

            return entry;
        }
        else
        {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
     */
    @Override
    public final Response<T> parseNetworkResponse(final NetworkResponse rawResponse)
    {
        // Parsing runs before the cache entry is built, so a failed parse never yields a cache
        // entry. Parse-type exceptions become ParseError, a VolleyError is passed through
        // unchanged, and an OutOfMemoryError is also turned into an error response instead of
        // propagating.
        try
        {
            final T networkResponse = parseResponse(rawResponse);
            Cache.Entry cacheEntry = parseCache(rawResponse);
            return Response.success(networkResponse, cacheEntry);
        }
        catch (JsonSyntaxException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (JSONException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (VolleyError e)
        {
            e.toString();
            return Response.error(e);
        }
        /* Catch a general error * */
        catch (Exception e)
        {
            e.toString();
            return Response.error(new VolleyError(e));
        }
        /* Catch an OutOfMemoryError Exception */
        catch (OutOfMemoryError oom)
        {
            oom.toString();
            return Response.error(new VolleyError(oom));
        }
    }

    /**
     * Set the query parameter with the given name.
     * <p/>
     * If the query already has a parameter with the specified name, it is replaced by the new value.
     * If the value provided in null, the parameter is removed.
     *
     * @param name  parameter name
     * @param value parameter value, will be converted to a String using {@link String#valueOf(Object)}
     */
    public void setQueryParam(final String name, final Object value)
    {
        // Drops every existing value for the name first. A null value therefore only removes the
        // parameter.
        removeQueryParam(name);
        if (value != null)
        {
            appendQueryParam(name, String.valueOf(value));
        }
    }

    /**
     * Set a header.
     * <p/>
     * If the header has already been set, it will be replaced with the new value.
     * If the value provided in null, the header is removed.
     *
     * @param name  header name, must not be null
     * @param value header value, can be null
     */
    public void setHeader(final String name, final String value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name cannot be null");
        }
        else if (value == null)
        {
            removeHeader(name);
        }
        else
        {
            mHeaderParams.put(name, value);
        }
    }

    /**
     * Set the body parameter with the given name.
     * <p/>
     * If the body has already been set, it is replaced with the new value.
     * If the value provided in null, the parameter is removed.
     *
     * @param name  body name, must not be null
     * @param value value, will be converted to a String using {@link String#valueOf(Object)}
     */
    public void setBodyParam(final String name, final Object value)
    {
        // Drops every existing value for the name first. A null value therefore only removes the
        // parameter.
        removeBodyParam(name);
        if (value != null)
        {
            appendBodyParam(name, String.valueOf(value));
        }
    }

    /**
     * Set URL, replacing the current one.
     *
     * @param url Url. Must not be null.
     */
    public void setUrl(final String url)
    {
        mUrl = Uri.parse(url);
    }

    /**
     * Set domain. This will override existing URL scheme and authority
     *
     * @param domain the domain. Must not be null.
     */
    public void setDomain(final String domain)
    {
        // Only the scheme and authority are taken from the domain; the existing path and query are
        // kept. The authority is taken as it stands (authority() would encode a port's ':' again).
        mUrl = mUrl.buildUpon()
                .scheme(Uri.parse(domain).getScheme())
                .encodedAuthority(Uri.parse(domain).getEncodedAuthority())
                .build();
    }

    /**
     * Set URL path. This will override existing URL path.
     *
     * @param path the path
     */
    public void setUrlPath(final String path)
    {
        mUrl = mUrl.buildUpon()
                .path(path)
                .build();
    }

    /**
     * Force request to be redirected to given url. Set to null to undo this.
     *
     * @param redirectUrl redirect Url
     */
    public void setRedirectUrl(final String redirectUrl)
    {
        mRedirectUrl = redirectUrl;
    }

    /**
     * Set the relative priority of this request.
     *
     * @param priority must not be null
     * @return the request
     */
    public BaseRequest<T> setPriority(final Priority priority)
    {
        mPriority = priority;
        return this;
    }

    /**
     * Set the caching strategy. Default {@link CachingStrategy#SERVER}
     *
     * @param strategy the strategy, must not be null
     * @return the request
     */
    public BaseRequest<T> setCachingStrategy(final CachingStrategy strategy)
    {
        mCachingStrategy = strategy;
        return this;
    }

    /**
     * Set cache TTL. See {@link #setCachingTtl(long, long)}
     *
     * @param ttl TTL
     * @return the request
     */
    public BaseRequest<T> setCachingTtl(final long ttl)
    {
        // Uses the same value for both the hard TTL and the soft TTL.
        return setCachingTtl(ttl, ttl);
    }

    /**
     * Set the TTL and soft TTL for cache. Applies {@link CachingStrategy#MANUAL} caching strategy.
     *
     * @param ttl     TTL in seconds
     * @param softTtl soft TTL in seconds
     * @return the request
     */
    public BaseRequest<T> setCachingTtl(final long ttl, final long softTtl)
    {
        mTtl = ttl;
        mSoftTtl = softTtl;
        // Setting a TTL also switches the strategy to MANUAL, overriding any earlier choice.
        setCachingStrategy(CachingStrategy.MANUAL);
        return this;
    }

    /**
     * Set the ETag to put in cache. Applies {@link CachingStrategy#MANUAL} caching strategy.
     *
     * @param eTag ETag. Can be null to just set caching strategy
     * @return the request
     */
    public BaseRequest<T> setCachingETag(final String eTag)
    {
        mETag = eTag;
        setCachingStrategy(CachingStrategy.MANUAL);
        return this;
    }

    /**
     * Set the method.
     *
     * @param method Method
     */
    public void setMethod(final int method)
    {
        mMethod = method;
    }

    /**
     * Set the suffix to have appended when generating the cache key.
     *
     * @see {@link #getCacheKey()}
     * @param suffix the suffix
     * @return the request
     */
    public BaseRequest<T> setCacheKeySuffix(final String suffix)
    {
        mCacheKeySuffix = suffix;
        return this;
    }

    /**
     * Set the cache key that will be used with no modifications. Use with caution.
     *
     * @param cacheKey the cacheKey
     * @return the request
     */
    public BaseRequest<T> setCacheKey(final String cacheKey)
    {
        // An explicit key bypasses the computed one, so method, URL and suffix no longer affect
        // it.
        if (cacheKey == null)
            throw new NullPointerException();
        mCacheKey = cacheKey;
        return this;
    }
}
