// Stand-in for the Play Core Task's OnCompleteListener, called once a task (I1.i_2) is complete.
package I1;

@FunctionalInterface
public interface OnCompleteListener {
    void onComplete(i_2 task);
}
