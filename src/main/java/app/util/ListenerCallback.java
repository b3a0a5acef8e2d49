/*
 * Callback contract for a session-based task: lifecycle notifications that carry a
 * TransactionState, an execute step run against the session that may throw, and apply for
 * delivering a typed result to a Context.
 */
package app.util;

import android.content.Context;

import app.felica2.FelicaSession;

public interface ListenerCallback<T> {
   void onInit() ;

   void onBegin(TransactionState state) ;

   void onProgress(TransactionState state) ;

    Object execute(FelicaSession session) throws Exception;

   void onSuccessState(TransactionState state) ;

    void onFailed(TransactionState state);


    void apply(Context context, T result);

    void onFinished(TransactionState state);

}
