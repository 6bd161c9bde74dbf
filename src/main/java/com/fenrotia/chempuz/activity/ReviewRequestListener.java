/*
 * Function1 that ChooseMode runs when requestReviewFlow succeeds. It passes the resulting
 * ReviewInfo to launchReviewFlow on the stored manager and activity, then sends that flow's
 * success to ReviewCompleteCallback, which does nothing.
 */
package com.fenrotia.chempuz.activity;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

final class ReviewRequestListener extends Lambda implements Function1 {
    ReviewRequestListener(ReviewManager manager, ChooseMode activity) {
        super(1);
        this.manager = manager;
        this.activity = activity;
    }

    private static final void invokeCallback(Function1 callback, Object result) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        callback.invoke(result);
    }

    /**
     * launchReviewFlow needs the activity to host the flow and the ReviewInfo from the same
     * manager's request.
     */
    public final void launchReview(ReviewInfo reviewInfo) {
        Task task = this.manager.launchReviewFlow(this.activity, reviewInfo);
        task.addOnSuccessListener((result) -> invokeCallback(ReviewCompleteCallback.INSTANCE, result));
    }

    @Override
    public Object invoke(Object result) {
        // The cast expects a ReviewInfo, which is what the requestReviewFlow task gives when
        // ChooseMode attaches this listener.
        launchReview((ReviewInfo)result);
        return Unit.INSTANCE;
    }

    final ReviewManager manager;
    final ChooseMode activity;
}
