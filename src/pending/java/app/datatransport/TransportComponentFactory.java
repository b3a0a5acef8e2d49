/*
 * Singleton component factory whose a method passes the given container to the TransportRegistrar
 * lambda and returns what it builds.
 */
package app.datatransport;

import com.google.firebase.datatransport.TransportRegistrar;

import s2.e_2;
import s2.t_2;

public final class TransportComponentFactory implements e_2 {
    public static final TransportComponentFactory INSTANCE = new TransportComponentFactory();

    @Override // s2.e_2
    public final Object a(t_2 container) {
        return TransportRegistrar._lambda$getComponents$0(container);
    }
}
