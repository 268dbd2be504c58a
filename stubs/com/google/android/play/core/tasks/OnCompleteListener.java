// Stand-in for the Play Core Task's OnCompleteListener, called once a task is complete.
package com.google.android.play.core.tasks;

@FunctionalInterface
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
