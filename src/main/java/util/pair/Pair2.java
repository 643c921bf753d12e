/*
 * A mutable pair of two values that compares field by field with null-safe equality and combines
 * both hashes, so pairs can serve as map keys.
 */
package util.pair;

public class Pair2<F, S> {
    public F first;
    public S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair2) {
            Pair2<?, ?> pair = (Pair2)o;
            // Each field matches when both are the same reference, including both null, or when
            // the other pair's non-null field equals this one's.
            return ((pair.first == this.first) || (pair.first != null && pair.first.equals(this.first)))&& ((pair.second == this.second) || (pair.second != null && pair.second.equals(this.second)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashFirst = (this.first == null ? 0 : this.first.hashCode());
        int hashSecond = (this.second == null ? 0 : this.second.hashCode());
        // XOR makes swapped pairs collide, and equal-hash fields give zero: hashes 5 and 5 yield
        // 0.
        return hashFirst ^ hashSecond;
    }

    @Override
    public String toString() {
        return "Pair{"+this.first+" "+this.second+"}";
    }
}
