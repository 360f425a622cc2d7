/*
 * Adapts Iterator<Char> so subclasses supply characters through nextChar(), which next() forwards
 * to.
 */
package app.live

public abstract class CharIterator : Iterator<Char> {
    override final fun next(): Char {
        return nextChar()
    }

    public abstract fun nextChar(): Char
}
