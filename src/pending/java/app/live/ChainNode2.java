/*
 * Parent-linked node chain. extendShifted and extendRanged each build a new child of this node,
 * and subclasses write themselves to a BitWriter through encode. EMPTY is a parentless ranged node
 * with zero start and length.
 */
package app.live;

public abstract class ChainNode2
{
    public static final ChainNode2 EMPTY = new RangedChainNode(null, 0, 0);

    public final ChainNode2 parent;

    public ChainNode2(ChainNode2 parent)
    {
        this.parent = parent;
    }

    public final ChainNode2 getParent()
    {
        return parent;
    }

    public abstract void encode(final BitWriter bitWriter, final byte[] data);

    public final ChainNode2 extendShifted(int shift, int length)
    {
        return new ShiftedChainNode(this, shift, length);
    }

    public final ChainNode2 extendRanged(int start, int length)
    {
        return new RangedChainNode(this, start, length);
    }
}
