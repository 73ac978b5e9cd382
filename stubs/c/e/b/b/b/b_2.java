// Stand-in for Play services' AppSetIdInfo: the app set id and its scope.
package c.e.b.b.b;

public class b_2 {
    public final String a;
    public final int b;

    public b_2(String id, int scope) {
        this.a = id;
        this.b = scope;
    }
}
