/**
 * Instances can never be compared, because equals stops at the integer division before it returns.
 */
public final class Checker {
    // always throws ArithmeticException
    public final boolean equals(Object other) {
        System.out.println(1 / 0);
        return false;
    }
}
