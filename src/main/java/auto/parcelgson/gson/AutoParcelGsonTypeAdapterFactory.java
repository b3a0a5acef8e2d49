/*
 * Supplies Gson adapters for classes annotated with AutoParcelGson. It loads a companion class
 * whose name is derived from the annotated class, asks Gson for that companion's adapter, and
 * caches the result per requested type in a shared static map.
 */
package auto.parcelgson.gson;

import auto.parcelgson.AutoParcelGson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The factory that is responsible for producing {@link TypeAdapter} instances for {@link AutoParcelGson} types.
 */
public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {
    public static final ConcurrentHashMap<TypeToken<?>, TypeAdapter<?>> adapterCache = new ConcurrentHashMap<>();
    
    @SuppressWarnings("unchecked")
    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so Gson moves on to its
        // other factories.
        if(!rawType.isAnnotationPresent(AutoParcelGson.class))
            return null;
        final TypeAdapter<?> cached = adapterCache.get(type);
        if(cached != null) {
            return (TypeAdapter<T>) cached;
        } else {
            final String pkg = rawType.getPackage().getName();
            // For class com.example.Outer$Inner, the text after the package prefix "com.example."
            // is "Outer$Inner", and '$' becomes '_', giving
            // com.example.AutoParcelGson_Outer_Inner.
            final String fqcn = pkg + ".AutoParcelGson_" + rawType.getName().substring(pkg.length() + 1).replace('$', '_');
            try {
                final Class<?> typeAdapterClass = Class.forName(fqcn);
                final TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(typeAdapterClass));
                adapterCache.put(type, adapter);
                return adapter;
            } catch(final ClassNotFoundException e) {
                throw new RuntimeException("Could not load AutoParcelGson type " + fqcn, e);
            }
        }
    }
}
