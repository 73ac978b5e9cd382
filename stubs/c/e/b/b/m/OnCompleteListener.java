// Stand-in for Play services' OnCompleteListener: told when a task finishes.
package c.e.b.b.m;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
