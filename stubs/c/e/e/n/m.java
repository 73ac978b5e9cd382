// Stand-in for Firebase's database value listener under its short name (the same interface as ValueEventListener).
package c.e.e.n;

public interface m extends com.google.firebase.database.ValueEventListener {
}
