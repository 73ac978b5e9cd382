// Stand-in for the image loader's Transition under its short name (resources are shown at once).
package c.b.a.r.k;

public interface b_2 {
}
