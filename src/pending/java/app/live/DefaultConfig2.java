/*
 * Final DefaultMapper subclass that adds nothing; it behaves as its parent.
 */
package app.live;

public final class DefaultConfig2 extends DefaultMapper
{

}
