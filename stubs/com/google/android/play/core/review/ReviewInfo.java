// Stand-in for Play In-App Review's ReviewInfo (com.google.android.play.core.review): the token a
// review request gives and the review flow takes.
package com.google.android.play.core.review;

public class ReviewInfo {
}
