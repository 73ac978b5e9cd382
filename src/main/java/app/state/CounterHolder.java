/*
 * Mutable holder for one int count, starting at zero.
 */
package app.state;

public class CounterHolder {
    public int count;
}
