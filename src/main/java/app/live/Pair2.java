/*
 * Immutable pair compared by value. Either component may be null.
 */
package app.live;

public class Pair2<F, S> {
    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        // Any Pair2 can match, whatever its type arguments, as long as both components are equal
        // by Objects.equals.
        if (!(other instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) other;
        if (java.util.Objects.equals(pair.first, this.first) && java.util.Objects.equals(pair.second, this.second)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode;
        if (this.first == null) {
            hashCode = 0;
        } else {
            hashCode = this.first.hashCode();
        }
        // XOR of the component hashes, with null counting as 0. For example, ("a","b") and
        // ("b","a") give the same hash.
        return hashCode ^ (this.second != null ? this.second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
