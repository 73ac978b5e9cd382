/*
 * Wraps an int so it can act as a key in hashed collections; two keys are equal exactly when their
 * values match, and the hash is the value itself.
 */
package c.f.b.h.a.b.loader;

public class IntKey {
    public int value;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || IntKey.class != o.getClass()) {
            return false;
        }
        IntKey other = (IntKey) o;
        if (value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
