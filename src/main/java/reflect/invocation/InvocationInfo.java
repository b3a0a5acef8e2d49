package reflect.invocation;

/**
 * The static part of a woven call point (which member, which kind of point), shared by every
 * call; {@link reflect.signature.Invocation.InvocationTarget} implements it.
 */
public interface InvocationInfo {
}
