/*
 * Captures a generic type at runtime, either from a subclass's type argument or from an explicit
 * Type. The type is canonicalized with Gson's type helpers so that equal types compare and hash
 * alike, and the raw class and hash are computed once in the constructor.
 */
package reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Types;

public class TypeCapture<T> {

    public final Class<? super T> rawType;

    public final Type type;

    public final int typeHash;

    // Reads the captured type argument from the generic superclass of the subclass.
    public TypeCapture() {
        Type superclass = getClass().getGenericSuperclass();
        // Fails when created directly or through a raw subclass, because the superclass then
        // carries no type argument.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        this.type = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    public TypeCapture(Type type) {
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types, so two captures of the same type built by different
        // constructors are equal.
        return (o instanceof TypeCapture) && $Gson$Types.equals(this.type, ((TypeCapture<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
