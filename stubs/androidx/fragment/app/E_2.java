/*
 * Stand-in for the obfuscated name under which first-commit files call androidx's FragmentTransaction (E_2, with
 * its one-letter members). androidx.fragment is served, but not under these names: each member forwards to the
 * public FragmentTransaction API of the real transaction it wraps.
 */
package androidx.fragment.app;

/** A fragment transaction called by its short member names; see {@link a_2} for the one callers create. */
public abstract class E_2 {

    /** Operation codes of {@link #c}: add, replace, remove, hide, show, detach, attach. */
    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3, OP_HIDE = 4, OP_SHOW = 5, OP_DETACH = 6, OP_ATTACH = 7;

    /** The real transaction every member forwards to. */
    protected final FragmentTransaction transaction;

    protected E_2(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** doAddOp: puts the fragment (with its tag) into the container by the operation code (1 add, 2 replace). */
    public void c(int containerViewId, Fragment fragment, String tag, int opcmd) {
        if (opcmd == OP_REPLACE) {
            transaction.replace(containerViewId, fragment, tag);
        } else {
            transaction.add(containerViewId, fragment, tag);
        }
    }

    /** remove(fragment). */
    public E_2 d(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** add(containerViewId, fragment, tag). */
    public E_2 e(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** replace(containerViewId, fragment, tag). */
    public E_2 f(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** show(fragment). */
    public E_2 m(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Commits; with allowStateLoss the commit may happen after the host saved its state. */
    public abstract int g(boolean allowStateLoss);

    /** The manager's transaction this one wraps, for code that takes a FragmentTransaction. */
    public FragmentTransaction asTransaction() {
        return transaction;
    }

    /** commit(). */
    public int h() {
        return g(false);
    }
}
