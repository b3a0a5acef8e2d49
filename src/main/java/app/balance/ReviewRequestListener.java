/*
 * Completion listener for a Play in-app review request. When the request succeeds, it starts the
 * review flow on the stored page with the returned ReviewInfo; when it fails, no flow is started.
 */
package app.balance;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {

    public final ReviewManager reviewManager;

    public final TopPage page;

    public ReviewRequestListener(ReviewManager reviewManager, TopPage topPage) {
        this.reviewManager = reviewManager;
        this.page = topPage;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task<ReviewInfo> task) {
        // getResult is called only on a successful task, since on a failed one it throws instead
        // of returning a ReviewInfo.
        if (task.isSuccessful()) {
            ReviewInfo result = task.getResult();
            // Launch the review flow; its result is ignored.
            this.reviewManager.launchReviewFlow(this.page, result).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override // com.google.android.gms.tasks.OnCompleteListener
                public final void onComplete(Task<Void> flowTask) {
                }
            });
        } else {
            task.getException().toString();
        }
    }
}
