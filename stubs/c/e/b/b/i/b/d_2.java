// Stand-in for Play services' advertising id service interface.
package c.e.b.b.i.b;

import android.os.IInterface;

public interface d_2 extends IInterface {
}
