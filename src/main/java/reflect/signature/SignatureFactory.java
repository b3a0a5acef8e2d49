/*
 * Builds the reflective objects that describe a method run: parseMethod turns text fields into a
 * MethodSignature, createMethodExecution wraps that in an InvocationTarget, and createInvocation
 * or createInvocationWithArg binds the target to a call's objects and arguments. Each step needs
 * the previous one's result: an InvocationTarget needs a MethodSignature and an Invocation needs
 * an InvocationTarget. Type names resolve through loadClass, which tries the primitive table first
 * and then the class loader taken from the aspect class at construction. The many bridge methods
 * forward to these under other names and arities.
 */
package reflect.signature;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final class SignatureFactory
{
    /**
     * Only the aspect class's loader is kept; it may be null for classes loaded by the bootstrap
     * loader, and loadClass then falls back to Class.forName(name).
     */
    public SignatureFactory(Class aspect, String packagePattern) {
        ClassLoader loader = aspect.getClassLoader();
        this.classLoader = loader;
    }

    public static Class loadClass(ClassLoader loader, String name) {
        // The text "*" yields null instead of a class, so a signature built from it holds null in
        // that slot.
        if (name.equals("*")) {
            return null;
        }

        // Primitive names such as "int" come from the table because Class.forName cannot load
        // them.
        Class clazz =
            (Class) primitiveTypes.get(name);
        if (clazz != null) {
            return clazz;
        }

        try {
            // With a loader, the class is loaded without running its static initializers (false);
            // without one, Class.forName(name) uses the caller's loader and does initialize it.
            if (loader == null) {
                return Class.forName(name);
            } else {
                return Class.forName(name, false, loader);
            }
        } catch (ClassNotFoundException ex) {
            // A missing class is not thrown: ClassNotFoundException.class comes back in its place,
            // so an unknown parameter type shows up under that name in the rendered signature.
            return ClassNotFoundException.class;
        }
    }

    public static Invocation createInvocation
           (Invocation.InvocationTarget signature,
            Object target, Object owner) {
        // All invocations made here share the one emptyArgs array; Invocation.getArgs hands out
        // copies of it.
        return new Invocation(
                signature, target, owner,
                emptyArgs);
    }
    public static Invocation createInvocationWithArg
           (Invocation.InvocationTarget signature,
            Object target, Object owner, Object arg0) {
        // arg0 always gets its own one-element array, so a null arg0 still gives an argument array
        // of length 1.
        return new Invocation(
                signature, target, owner,
                new Object[] { arg0 });
    }

    public final MethodSignature parseMethod(
    String t0, String t1, String t2,  String t3, String t4, String t5) {
        ClassLoader loader = classLoader;
        Class declaringClass = loadClass(loader, t2);
        // t0 holds the modifiers in hexadecimal: "9" gives 9, public plus static in
        // java.lang.reflect.Modifier; non-hex text throws NumberFormatException.
        int mods = Integer.parseInt(t0, 16);

//        parameterTypes
        StringTokenizer st = new StringTokenizer(t3, ":");
        // t3 lists parameter type names split on ':', e.g. "int:java.lang.String" gives
        // {int.class, String.class}; an empty t3 gives no tokens and an empty array.
        Class[] parameterTypes = new Class[st.countTokens()];
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterTypes[i] = loadClass(loader, st.nextToken());
        }

//        exceptionTypes
        StringTokenizer exceptionNameTokens = new StringTokenizer(t4, ":");
        String[] exceptionTypeNames = new String[exceptionNameTokens.countTokens()];
        for (int i = 0; i < exceptionTypeNames.length; i++) {
            exceptionTypeNames[i] = exceptionNameTokens.nextToken();
        }
        StringTokenizer exceptionTypeTokens = new StringTokenizer("", ":");
        Class[] exceptionTypes = new Class[exceptionTypeTokens.countTokens()];
        for (int i = 0; i < exceptionTypes.length; i++) {
            exceptionTypes[i] = loadClass(loader, exceptionTypeTokens.nextToken());
        }

//        returnType
        Class returnType = loadClass(loader, t5);
        // The return type from t5 may be null for "*", which MethodSignature.format cannot render;
        // cachedName and cache start null, so the first format or getDescription call fills them.
        MethodSignature signature =
            new MethodSignature();
        signature.modifiers = mods;
        signature.name = t1;
        signature.declaringClass =
            declaringClass;
        signature.parameterTypes = parameterTypes;
        signature.exceptionTypes = exceptionTypes;
        signature.returnType = returnType;

        return signature;
    }

    public final Invocation.InvocationTarget
createMethodExecution(MethodSignature signature) {
        // methodName starts as "method-execution", which InvocationTarget.toString shows as
        // "execution(...)".
        Invocation.InvocationTarget invocation = new Invocation.InvocationTarget();
        invocation.methodName = "method-execution";
        invocation.member = signature;
        return invocation;
    }


    // Bridges: the woven code of other screens calls the methods above under these names. Each
    // one gives the same result as the method it forwards to.

    public SignatureFactory(String fileName, Class aspect) {
        // Argument order is swapped: fileName lands in the packagePattern slot of the main
        // constructor, which keeps only the aspect's loader.
        this(aspect, fileName);
    }
    /**
     * createPoint has two overloads: this three-argument form shares emptyArgs, while the
     * four-argument one wraps arg0 in a new array.
     */
    public static Invocation createPoint(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation createPointWithoutArg(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation invocation(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation makeArgumentlessInvocation(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation makeInvocation(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation makeInvocationWithoutArgs(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    /**
     * makeJP, makeJoinPoint and makeInvocation each also have a four-argument overload below; the
     * arity picks between an empty and a one-element argument array.
     */
    public static Invocation makeJP(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    public static Invocation makeJoinPoint(Invocation.InvocationTarget signature, Object target, Object owner) {
        return createInvocation(signature, target, owner);
    }
    /**
     * Every four-argument bridge from here on yields an Invocation whose args is a fresh
     * one-element array holding arg0.
     */
    public static Invocation createCallPoint(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    /**
     * Overloads the three-argument createInvocation; Java picks this one whenever an arg0 is
     * passed, even a null one.
     */
    public static Invocation createInvocation(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation createInvocationWithArgument(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation createJoinPoint(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation createPoint(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation createPointWithArg(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    /**
     * Returns an Invocation carrying arg0, like the other four-argument bridges.
     */
    public static Invocation invocationTarget(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation invocationWithArg(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation invocationWithArgument(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation joinPointOf(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeArgJoinPoint(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeInvocation(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeInvocationWithArg(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeJP(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeJoinPoint(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeJoinPointWithArg(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    public static Invocation makeJoinPointWithArgument(Invocation.InvocationTarget signature, Object target, Object owner, Object arg0) {
        return createInvocationWithArg(signature, target, owner, arg0);
    }
    /**
     * The six-text bridges down to methodSignature pass t0 to t5 straight to parseMethod: hex
     * modifiers, name, declaring class, parameter list, exception list, return type.
     */
    public final MethodSignature createMethodSignature(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    public final MethodSignature createSignature(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    /**
     * getConstructor also returns a MethodSignature from parseMethod, which MethodSignature.format
     * renders with a return type.
     */
    public final MethodSignature getConstructor(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    public final MethodSignature makeMethodSig(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    public final MethodSignature makeMethodSignature(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    public final MethodSignature makeSignature(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    public final MethodSignature methodSignature(String t0, String t1, String t2, String t3, String t4, String t5) {
        return parseMethod(t0, t1, t2, t3, t4, t5);
    }
    /** The 7-text form also names the exception types (t5) before the return type (t6). */
    public final MethodSignature makeMethodSignature(String t0, String t1, String t2, String t3, String t4, String t5, String t6) {
        // t4 is dropped, t5 goes to parseMethod's exception slot and t6 to its return type.
        return parseMethod(t0, t1, t2, t3, t5, t6);
    }
    /**
     * The one-signature bridges from here to staticSite each return a new InvocationTarget named
     * "method-execution"; none shares state with another call.
     */
    public final Invocation.InvocationTarget createInvocationTarget(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget createSite(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget createStaticInfo(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget createStaticPart(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeInvocationTarget(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeTarget(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeSJP(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeSite(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeStaticInfo(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget makeStaticPart(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget site(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget staticPart(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget staticSite(MethodSignature signature) {
        return createMethodExecution(signature);
    }
    /** The source line number is not kept. */
    public final Invocation.InvocationTarget createMethodExecution(MethodSignature signature, int line) {
        return createMethodExecution(signature);
    }
    /**
     * These overloads ignore their int line argument the same way.
     */
    public final Invocation.InvocationTarget makeStaticPart(MethodSignature signature, int line) {
        return createMethodExecution(signature);
    }
    public final Invocation.InvocationTarget createStaticInfo(MethodSignature signature, int line) {
        return createMethodExecution(signature);
    }
    /** kind names the point, e.g. "method-execution"; the source line number is not kept. */
    public final Invocation.InvocationTarget makeStaticPart(String kind, MethodSignature signature, int line) {
        // kind replaces the default name; toString shows only the text after its last '-', or all
        // of kind when it has none.
        Invocation.InvocationTarget invocation = createMethodExecution(signature);
        invocation.methodName = kind;
        return invocation;
    }

    /**
     * Set once at construction; parseMethod hands it to loadClass for each name it resolves.
     */
    public final ClassLoader classLoader;
    /**
     * Holds the nine names, void and the eight primitives, that loadClass answers without a class
     * loader; filled once in the static block below.
     */
    public static final Hashtable primitiveTypes = new Hashtable();
    static {
        primitiveTypes.put("void", void.class);
        primitiveTypes.put("boolean", boolean.class);
        primitiveTypes.put("byte", byte.class);
        primitiveTypes.put("char", char.class);
        primitiveTypes.put("short", short.class);
        primitiveTypes.put("int", int.class);
        primitiveTypes.put("long", long.class);
        primitiveTypes.put("float", float.class);
        primitiveTypes.put("double", double.class);
    }
    /**
     * One shared zero-length array for every Invocation made through createInvocation.
     */
    public static final Object[] emptyArgs = new Object[0];
}
