/*
 * Mutable holder for a first and a second value, both null until assigned.
 */
package unnamed;

public final class ValuePair {
    public PairFirst first;
    public PairSecond second;
}
