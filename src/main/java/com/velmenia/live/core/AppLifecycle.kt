/*
 * Keeps one process-wide START or STOP state, which AppLifecycleObserver sets on foreground and
 * background events.
 */
package com.velmenia.live.core

object AppLifecycle {

    private var state: State = State.START

    fun markStarted() {
        state = State.START
    }

    fun markStopped() {
        state = State.STOP
    }

    enum class State {
        START, STOP
    }
}
