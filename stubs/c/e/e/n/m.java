// Stand-in for a Firebase database listener under its short name (nothing calls it here).
package c.e.e.n;

public interface m {
}
