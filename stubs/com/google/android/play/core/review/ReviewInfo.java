// Stand-in for Play Core's ReviewInfo (Play Core is not served): the grant of one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
