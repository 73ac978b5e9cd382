/*
 * Gives a shared ac3 instance whose da3 is created lazily and cached in b. Equality and hashing
 * ignore state, so every ac3 acts as the same key.
 */
package c.e.b.b.i.a;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class ac3 {
  public static final ac3 a = new ac3();

  @Nullable public da3 b;

  static {
    Integer.toString(0, Character.MAX_RADIX);
    Integer.toString(1, Character.MAX_RADIX);
    Integer.toString(2, Character.MAX_RADIX);
    Integer.toString(3, Character.MAX_RADIX);
    Integer.toString(4, Character.MAX_RADIX);
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public final da3 a() {
    // The da3 is built on the first call and stored, so later calls return that same instance.
    if (b == null) {
      b = new da3(this);
    }
    return b;
  }

  @Override
  public final boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ac3 key = (ac3) obj;
    // No fields are compared, so any two ac3 objects are equal; the constant hash in hashCode
    // stays consistent with that.
    return true;
  }

  @Override
  public final int hashCode() {
    return 486696559;
  }
}
