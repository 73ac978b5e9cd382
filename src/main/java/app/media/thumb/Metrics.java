/*
 * Plain mutable holder for a count and a ratio.
 */
package app.media.thumb;

public class Metrics {

    public int count;
    public double ratio;

}
