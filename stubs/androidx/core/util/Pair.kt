// Stand-in for androidx.core (not served here).
package androidx.core.util

/**
 * Unlike the androidx Pair, this one has no equals or hashCode, so two Pairs compare by identity.
 */
class Pair<F, S>(@JvmField val first: F, @JvmField val second: S)
