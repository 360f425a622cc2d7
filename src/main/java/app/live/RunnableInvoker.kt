/*
 * Adapts a ReturnCallback<Unit> to Runnable; run() simply invokes the callback.
 */
package app.live

class RunnableInvoker(private val block: ReturnCallback<Unit>) : Runnable {

    override fun run() {
        block.invoke()
    }
}
