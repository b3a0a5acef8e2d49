/*
 * Provider that builds a new PreferenceStore on each get, from a supplied Context plus a string
 * and an int from default suppliers. The constructor takes only the Context supplier and fixes the
 * other two to DefaultStringSupplier and DefaultIntSupplier.
 */
package app.context;

import android.content.Context;

import provider.Provider;
import supplier.ValueSupplier;

public final class ContextProvider implements Provider
  {
    public final ValueSupplier<Context> contextSupplier;
    public final ValueSupplier<String> stringSupplier;
    public final ValueSupplier<Integer> intSupplier;

    public ContextProvider( ValueSupplier<Context> contextSupplier )
      {
        DefaultStringSupplier stringSupplier = DefaultStringSupplier.INSTANCE;
        DefaultIntSupplier intSupplier = DefaultIntSupplier.INSTANCE;
        this.contextSupplier = contextSupplier;
        this.stringSupplier = stringSupplier;
        this.intSupplier = intSupplier;
      }

    @Override
    public final Object get()
      {
        // Touch the static state so that the class is initialized first.
        Object unused = PreferenceStore.SHARED_STATE;
        Context context = contextSupplier.get();
        String text = stringSupplier.get();
        // Unboxing throws NullPointerException if the int supplier yields null.
        int intValue = this.intSupplier.get().intValue();
        // The constructor takes the context, then the int, then the string, which differs from the
        // order the values were fetched.
        return new PreferenceStore( context, intValue, text );
      }
  }
