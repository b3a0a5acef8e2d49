package lifecycle;

import reflect.signature.Invocation;

/** The onCreate advice under the names other screens call it by; see {@link ActivityCreateAspect}. */
public final class CreateAspect {

    private CreateAspect() {
    }

    public static void beforeCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }

    public static void beforeOnCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
