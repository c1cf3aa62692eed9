// Stand-in for Play Core's ReviewManagerFactory (Play Core is not served). Its manager stands in for the
// Play Store service: a request fails when the Play Store app (com.android.vending) is not installed,
// and is granted when it is.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private static final String PLAY_STORE = "com.android.vending";

    private ReviewManagerFactory() {}

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return Task.failed(new IllegalStateException("The Play Store app is not installed"));
                }
                return Task.succeeded(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Task.succeeded(null);
            }
        };
    }
}
