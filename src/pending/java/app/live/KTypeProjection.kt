/*
 * Pairs an optional variance with an optional Tagged type; STAR has both set to null.
 */
package app.live

import kotlin.reflect.KVariance

public data class KTypeProjection(public val variance: KVariance?, public val type: Tagged?) {

    public companion object {
        /**
         * Represents a star-projection.
         */
        public val STAR: KTypeProjection = KTypeProjection(null, null)
    }
}
