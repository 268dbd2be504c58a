// Stand-in for Play In-App Review's ReviewManagerFactory (com.google.android.play.core.review), which
// the app knows by its shrunk name a_2: a(Context) gives the review manager.
package com.google.android.play.core.review;

import android.content.Context;

import J1.b_2;

public class a_2 {
    private a_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }
}
