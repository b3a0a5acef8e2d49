/*
 * Image-load callback for an in-app message. On success it calls the worker's i with the message
 * and activity. On failure it logs that the image download failed, under the
 * "IAM_JobIntentService" tag.
 */
package app.event.reconcile;

import android.app.Activity;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.messages.Message;
import com.valvilio.tech.mobile.inappmessaging.runtime.workmanager.workers.DisplayMessageWorker;
import com.squareup.picasso.e_2;

import app.iam.events.EventMatchingLogger;

public final class DisplayMessageCallback implements e_2 {
  public final DisplayMessageWorker worker;
  public final Message message;
  public final Activity activity;

  public DisplayMessageCallback(DisplayMessageWorker worker, Message message, Activity activity) {
    this.worker = worker;
    this.message = message;
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
    worker.i(message, activity);
  }

  @Override
  public void a(Exception e) {
    // The exception itself is not logged, only the fixed message.
    new EventMatchingLogger("IAM_JobIntentService").log("Downloading image failed");
  }
}
