/*
 * Pairs an InvocationTarget with the target object, owner and argument array of one call; toString
 * and InvocationTarget.toString render it through the member's cached description.
 */
package reflect.signature;

import reflect.invocation.InvocationInfo;
import reflect.invocation.MemberInfo;

public final class Invocation {
    /**
     * A null args is replaced once by an empty array; callers get a shallow copy, so changing the
     * returned array leaves args untouched.
     */
    public final Object[] getArgs() {
        if (args == null) {
            args = new Object[0];
        }
        Object[] result = new Object[args.length];
        System.arraycopy(args, 0, result, 0, args.length);
        return result;
    }

    public static final class InvocationTarget implements InvocationInfo {
        @Override
        public final String toString() {
            FormatOptions op = FormatOptions.DEFAULT;
            StringBuffer sb = new StringBuffer();
            String name = this.methodName;
            // Only the text after the last '-' is shown: "method-execution" gives "execution("
            // plus the member's description plus ")". member must be a MemberSignature and
            // methodName must be non-null.
            int idx = name.lastIndexOf('-');
            if (idx != -1) {
                name = name.substring(idx + 1);
            }
            sb.append(name);
            sb.append("(");
            sb.append(((MemberSignature) this.member).getDescription());
            sb.append(")");
            return sb.toString();
        }

        public String methodName;

        public MemberInfo member;
    }

    public Invocation(InvocationTarget signature,
           Object target, Object owner, Object[] args) {
        this.signature = signature;
        this.target = target;
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final String toString() {
        return ((InvocationTarget) signature).toString();
    }

    public final InvocationInfo signature;

    public final Object target;
    public final Object owner;
    public Object[] args;
}
