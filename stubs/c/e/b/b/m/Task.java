// Stand-in for Play services' Task: the result of an asynchronous call, to be had once it is complete.
package c.e.b.b.m;

public abstract class Task<T> {
    /** Tells the listener once the task is complete (at once when it already is). */
    public abstract Task<T> b(OnCompleteListener<T> listener);

    /** Whether the task completed with a result. */
    public abstract boolean p();

    /** The result; throws when the task failed or is not complete. */
    public abstract T l();
}
