/*
 * Continues after an installation ID task and an auth token task and starts a fetch with their
 * results. The four Object fields must be assigned before then runs, since each is cast on entry.
 * Failure of either task becomes a failed task wrapping an InstallationsException with the
 * original cause; otherwise the ID, token and fetchTime are passed to internal.a.
 */
package solver.linear;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;

import errors.FetchException;
import errors.InstallationsException;
import fetch.FetchSuccessListener;
import installation.InstallationToken;

public final class FetchContinuation implements Continuation {

  public Object internal;
  public Object installationIdTask;
  public Object authTokenTask;
  public Object fetchTime;

  @Override
  public final Object then(Task task) {
    com.google.firebase.remoteconfig.internal.b_2 internal = (com.google.firebase.remoteconfig.internal.b_2) this.internal;
    Task installationIdTask = (Task) this.installationIdTask;
    Task authTokenTask = (Task) this.authTokenTask;
    Date fetchTime = (Date) this.fetchTime;
    
    int[] ignored = com.google.firebase.remoteconfig.internal.b_2.k;
    // The ID task is checked first, so when both fail only the ID failure is reported.
    if (installationIdTask.isSuccessful() == false) {
      return Tasks.forException(new InstallationsException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.getException()));
    } else if (authTokenTask.isSuccessful() == false) {
      return Tasks.forException(new InstallationsException("Firebase Installations failed to get installation auth token for fetch.", authTokenTask.getException()));
    } else {
      String installationId = (String) installationIdTask.getResult();
      String authToken = ((InstallationToken) authTokenTask.getResult()).getToken();
      Task task3;
      
      try {
        final com.google.firebase.remoteconfig.internal.b_2.a_2 fetchResponse = internal.a(installationId, authToken, fetchTime);
        
        // A nonzero a returns the response as a finished task; zero chains the task from
        // internal.f.d with a FetchSuccessListener built from the response.
        if (fetchResponse.a != 0) {
          task3 = Tasks.forResult(fetchResponse);
        } else {
          task3 = internal.f.d(fetchResponse.b).onSuccessTask(internal.c, new FetchSuccessListener(fetchResponse));
        }
      } catch (FetchException fetchException) {
        task3 = Tasks.forException(fetchException);
      }
      
      return task3;
    }
    
  }
}
