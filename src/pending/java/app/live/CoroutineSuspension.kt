package app.live

// Exposes the marker value that a suspending function returns when it suspends.
open class CoroutineSuspension : CoroutineIntrinsicsBase() {
    companion object {
        /**
         * JvmStatic lets Java callers reach this as a static method on CoroutineSuspension.
         */
        @JvmStatic
        fun coroutineSuspended(): Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
    }
}
