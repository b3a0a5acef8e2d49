/*
 * Carries the switches that shape rendered signatures and a helper that turns a Class into display
 * text; MethodSignature.format reads DEFAULT's switches and MemberSignature.getDescription caches
 * under DEFAULT's cacheSlot.
 */
package reflect.signature;

public final class FormatOptions {

    /**
     * A null type gives ANONYMOUS; arrays recurse on the component and add [], ignoring s. With
     * shortNames, "java.util.Map$Entry" becomes "Map$Entry" and then "Map.Entry"; without it,
     * "java.util.Map.Entry".
     */
    public static String formatClassName(Class type, String s, boolean shortNames) {
        if (type == null) {
            return "ANONYMOUS";
        }
        if (type.isArray()) {
            Class componentType = type.getComponentType();
            return formatClassName(componentType,
                componentType.getName(), shortNames) + "[]";
        }
        if (shortNames) {
            int idx = s.lastIndexOf('.');
            if (idx != -1) {
                s = s.substring(idx + 1);
            }
        }
        return s.replace('$', '.');
    }

    public static final FormatOptions DEFAULT;

    static {
        FormatOptions unqualifiedNames = new FormatOptions();
        unqualifiedNames.shortNames = true;
        unqualifiedNames.showParameters = false;
        unqualifiedNames.showModifiers = false;
        unqualifiedNames.fullyQualified = true;

        // DEFAULT's cacheSlot stays 0, the array index getDescription reads and writes.
        DEFAULT = new FormatOptions();
        DEFAULT.shortNames = true;
        DEFAULT.showParameters = true;
        DEFAULT.showModifiers = false;
        DEFAULT.fullyQualified = false;

        unqualifiedNames.cacheSlot = 1;

        FormatOptions withModifiers = new FormatOptions();
        withModifiers.shortNames = false;
        withModifiers.showParameters = true;
        withModifiers.showModifiers = true;
        withModifiers.fullyQualified = false;
        withModifiers.cacheSlot = 2;
    }

    public int cacheSlot;

    public boolean shortNames = true;
    public boolean showParameters = true;
    public boolean showModifiers = false;
    public boolean fullyQualified = false;

    /**
     * Length of each signature's cache array, so valid cacheSlot values run from 0 to 2.
     */
    public static final int MAX_CACHE_SLOT = 3;
}
