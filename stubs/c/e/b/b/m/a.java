// Stand-in for Play services' Continuation: makes the next task's result from a finished task.
package c.e.b.b.m;

public interface a<T, R> {
    R a(g_2<T> task) throws Exception;
}
