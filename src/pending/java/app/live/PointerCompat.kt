package app.live

import android.view.MotionEvent

/**
 * Wraps a [MotionEvent]; this base version only accepts the first pointer index.
 */
open class PointerCompat(val event: MotionEvent) {

    /**
     * This version always returns the first pointer's coordinates once the index passes
     * validation.
     */
    open fun getXByIndex(pointerIndex: Int): Float {
        validatePointerIndex(pointerIndex)
        return getX()
    }

    open fun getYByIndex(pointerIndex: Int): Float {
        validatePointerIndex(pointerIndex)
        return getY()
    }

    fun getAction(): Int = event.action

    fun getY(): Float = event.y

    fun getX(): Float = event.x

    /**
     * Any index above 0 throws; 0 and negative values pass.
     */
    fun validatePointerIndex(pointerIndex: Int) {
        if (pointerIndex > 0) {
            throw IllegalArgumentException("Invalid pointer index for Donut/Cupcake")
        }
    }

    companion object {

        /**
         * Creates the Eclair version, falling back to this one where it fails to verify.
         */
        fun create(event: MotionEvent): PointerCompat {
            // VerifyError means the Eclair class cannot load on this platform, so the
            // single-pointer version is used.
            return try {
                PointerCompatEclair(event)
            } catch (ve: VerifyError) {
                PointerCompat(event)
            }
        }

    }

}
