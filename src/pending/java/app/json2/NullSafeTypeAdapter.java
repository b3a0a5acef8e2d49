/*
 * Wraps a delegate A_2. When in.V() reports j3.b_2.NULL it calls in.L() and returns null. A null
 * value goes to out.q(). All other input and values go to the delegate.
 */
package app.json2;

import java.io.IOException;

public final class NullSafeTypeAdapter extends app.json2.A_2<Object> {
    final public app.json2.A_2 delegate;

    public NullSafeTypeAdapter(app.json2.A_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object a(j3.a_2 in) throws IOException {
        if (in.V() == j3.b_2.NULL) {
            in.L();
            return null;
        } else {
            return this.delegate.a(in);
        }
    }

    @Override
    public final void b(j3.c_2 out, Object value) throws IOException {
        if (value == null) {
            out.q();
        } else {
            this.delegate.b(out, value);
        }
    }
}
