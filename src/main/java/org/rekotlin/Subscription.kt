package org.rekotlin

/**
 * One link of a subscription chain: it receives each (old, new) state pair from the store and hands
 * on what its select or only step lets through. The subscriber sits at the end of the chain.
 */
class Subscription<State> {
    private var observer: ((State?, Boolean, State) -> Unit)? = null

    internal fun newValues(oldState: State?, hasOld: Boolean, newState: State) {
        observer?.invoke(oldState, hasOld, newState)
    }

    internal fun observe(observer: (State?, Boolean, State) -> Unit) {
        this.observer = observer
    }

    /**
     * Narrows every state to the part the selector picks.
     */
    fun <Substate> select(selector: (State) -> Substate): Subscription<Substate> {
        val next = Subscription<Substate>()
        observe { old, hasOld, new ->
            next.newValues(if (hasOld) selector(old as State) else null, hasOld, selector(new))
        }
        return next
    }

    /**
     * Hands a new state on only when the predicate says it changed; the first state always passes.
     */
    fun only(whenChanged: (State, State) -> Boolean): Subscription<State> {
        val next = Subscription<State>()
        observe { old, hasOld, new ->
            if (!hasOld || whenChanged(old as State, new)) next.newValues(old, hasOld, new)
        }
        return next
    }
}
