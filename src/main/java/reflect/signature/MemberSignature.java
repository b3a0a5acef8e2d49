/*
 * Caches the text format() renders for a member in a soft-referenced array per instance, indexed
 * by the DEFAULT options' slot, and serves toString from it.
 */
package reflect.signature;

import java.lang.ref.SoftReference;

import reflect.invocation.MemberInfo;

public abstract class MemberSignature
        implements MemberInfo
{
    public final String getDescription()
    {
        FormatOptions op = FormatOptions.DEFAULT;
        String descr = null;

        if (useCache) {
            // The first call only builds the holder and array, so format() always runs then; later
            // calls read the slot.
            if (cache == null) {
                try {
                    CacheHolder holder = new CacheHolder();
                    String[] array =
                        new String[FormatOptions.MAX_CACHE_SLOT];
                    holder.cache = new SoftReference(array);
                    cache = holder;
                } catch(Throwable e) {
                    // useCache is static, so one failure here turns caching off for every
                    // signature; it also keeps the write below from touching a null holder.
                    useCache = false;
                }
            } else {
                int cacheSlot = op.cacheSlot;
                String[] array = (String[]) cache.cache.get();
                if (array != null) {
                    descr = array[cacheSlot];
                }
            }
        }

        if (descr == null) {
            descr = format();
        }

        if (useCache) {
            int cacheSlot = op.cacheSlot;
            String[] array = (String[]) cache.cache.get();
            // The garbage collector may have cleared the soft reference; a new array is made and
            // only this slot is refilled.
            if (array == null) {
                array = new String[FormatOptions.MAX_CACHE_SLOT];
                cache.cache = new SoftReference(array);
            }
            array[cacheSlot] = descr;
        }
        return descr;
    }

    @Override
    public final String toString() {
        return getDescription();
    }

    public static final class CacheHolder
    {
        public SoftReference cache;
    }

    public abstract String format();

    public CacheHolder cache;
    public String name;
    public Class declaringClass;
    public String cachedName;

    public int modifiers;

    public static boolean useCache = true;
}
