/*
 * A key with no fields and a shared instance a: any two ad3 objects are equal and all hash to
 * Arrays.hashCode of an empty array, which is 1.
 */
package c.e.b.b.i.a;

import androidx.annotation.Nullable;

import java.util.Arrays;

public final class ad3 {
  public static final ad3 a = new ad3();

  @Override
  public final boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ad3 key = (ad3) obj;
    return true; // Because no member fields.
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[]{});
  }
}
