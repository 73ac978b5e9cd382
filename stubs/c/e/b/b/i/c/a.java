// Stand-in for Play services' parcel helper: the marker that starts a parcelable.
package c.e.b.b.i.c;

public final class a {
    public static final int a = 0;

    private a() {
    }
}
