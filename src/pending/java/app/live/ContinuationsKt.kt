package app.live

/**
 * Lets the context's interceptor wrap the callback; falls back to the callback itself.
 */
fun <T> interceptContinuation(context: CallContext, continuation: ResumeCallback<T>): ResumeCallback<T> {
    // Callers may get back the very same instance they passed in.
    return context[TransformContract]?.transform(continuation) ?: continuation
}
