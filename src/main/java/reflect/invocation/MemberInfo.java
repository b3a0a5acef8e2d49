package reflect.invocation;

/**
 * A member (method) that a woven call point refers to; {@link reflect.signature.MemberSignature}
 * implements it.
 */
public interface MemberInfo {
    /** The member printed as text, e.g. "void a.b.Foo.onClick(View)". */
    String getDescription();
}
