/*
 * Stand-in for the obfuscated name under which first-commit files create a fragment transaction on a
 * FragmentManager (a_2, androidx's back-stack record, `new a_2(manager)`). It wraps the manager's real
 * FragmentTransaction (see E_2 for the members).
 */
package androidx.fragment.app;

/** A fragment transaction begun on the given manager. */
public class a_2 extends E_2 {

    /** The manager the transaction was begun on. */
    public final FragmentManager p;

    /** Whether the transaction is to be added to the back stack (never, for the callers here). */
    public boolean g;

    public a_2(FragmentManager manager) {
        super(manager.beginTransaction());
        this.p = manager;
    }

    @Override
    public int g(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
