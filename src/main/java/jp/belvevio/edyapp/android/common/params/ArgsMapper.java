package jp.belvevio.edyapp.android.common.params;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Hands a screen's launch parameters on to the next screen's parameters: every field of the source
 * (its superclasses' included) is copied into the field of the same name of the target when the
 * target has one that can take the value. Fields the target lacks are left behind; fields the source
 * lacks keep the target's value.
 */
public final class ArgsMapper {

    private ArgsMapper() {
    }

    public static void copy(Object from, Object to) {
        if (from == null || to == null) {
            return;
        }
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field source : c.getDeclaredFields()) {
                int mod = source.getModifiers();
                if (Modifier.isStatic(mod) || source.isSynthetic()) {
                    continue;
                }
                Field target = find(to.getClass(), source.getName());
                if (target == null || !box(target.getType()).isAssignableFrom(box(source.getType()))) {
                    continue;
                }
                try {
                    source.setAccessible(true);
                    target.setAccessible(true);
                    Object value = source.get(from);
                    if (value == null && target.getType().isPrimitive()) {
                        continue;
                    }
                    target.set(to, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Field find(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                int mod = f.getModifiers();
                return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }
}
