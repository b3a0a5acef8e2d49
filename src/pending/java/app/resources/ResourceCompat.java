package app.resources;

import app.color.ColorStateListCache;
import app.color.ColorStateListInflater;
import app.core.AppContainer;
import app.data.AppData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Helper for accessing features in {@link android.content.res.Resources}.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceCompat {
	
	/**
	 * Return a color state list associated with a particular resource ID.  The
	 * resource may contain either a single raw color value or a complex
	 * {@link android.content.res.ColorStateList} holding multiple possible colors.
	 *
	 * @param context A context to use for accessing the current configuration.
	 * @param id The desired resource identifier.
	 * @return A themed ColorStateList object containing either a single solid
	 *         color or multiple colors that can be selected based on a state.
	 */
	public static ColorStateList loadColorStateList(Context context, int id) {
		Object appLock = AppContainer.lock;
		Resources resources = context.getResources();
		Resources.Theme theme = context.getTheme();
		ColorStateListCache.CacheKey key = new ColorStateListCache.CacheKey(resources, theme);
		ColorStateList cached = null;
		// Cached entries are read and stale ones removed under cacheLock, the same lock that
		// guards the insert below.
		synchronized (ColorStateListCache.cacheLock) {
			SparseArray<ColorStateListCache.CacheEntry> entries = ColorStateListCache.cache.get(key);
			// An empty array for this key is treated as a miss.
			if (entries != null && entries.size() > 0) {
				ColorStateListCache.CacheEntry entry = entries.get(id);
				if (entry != null) {
					// the cached entry is only valid for the same configuration and theme
					if (entry.configuration.equals(resources.getConfiguration())
							&& (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
						cached = entry.value;
					} else {
						// A stale entry is dropped so the reload below can store a fresh one under
						// the same id.
						entries.remove(id);
					}
				}
			}
		}
		if (cached != null) {
			return cached;
		}
		
		// One TypedValue is reused per thread rather than allocated on each call.
		ThreadLocal<TypedValue> holder = ColorStateListCache.typedValueHolder;
		TypedValue value = holder.get();
		if (value == null) {
			value = new TypedValue();
			holder.set(value);
		}
		// The final argument resolves references through to the value that type is read from.
		resources.getValue(id, value, true);
		ColorStateList list = null;
		int type = value.type;
		// plain color values are not inflated from XML
		if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
			// Opened outside the try, so a failure here is not turned into the framework fallback.
			XmlResourceParser xml = resources.getXml(id);
			try {
				list = ColorStateListInflater.createFromXml(resources, xml, theme);
			} catch (Exception e) {
				// falls back to the framework below
			} finally {
				xml.close();
			}
		}
		// Only XML-inflated lists are cached; framework results are returned uncached.
		if (list != null) {
			synchronized (ColorStateListCache.cacheLock) {
				// The map holds its keys weakly, so entries can vanish between calls and a miss
				// must always be handled.
				WeakHashMap<ColorStateListCache.CacheKey, SparseArray<ColorStateListCache.CacheEntry>> cache = ColorStateListCache.cache;
				SparseArray<ColorStateListCache.CacheEntry> entries = cache.get(key);
				if (entries == null) {
					entries = new SparseArray<>();
					cache.put(key, entries);
				}
				// Stored with the current configuration and theme so the validity check above can
				// reject it later.
				entries.append(id, new ColorStateListCache.CacheEntry(list, key.resources.getConfiguration(), theme));
			}
			return list;
		}
		// Reached for plain color values and when inflation failed or produced nothing.
		return ColorStateListCache.Framework.getColorStateList(resources, id, theme);
	}
	
	/**
	 * リソースIDからのDrawableのロード
	 *
	 * @param context コンテキスト
	 * @param resId Drawable ロードしたいリソース ID
	 * @return ロードしたDrawable
	 */
	public static Drawable loadDrawable(Context context, int resId) {
		return AppData.getInstance().getDrawable(context, resId);
	}
	
}
