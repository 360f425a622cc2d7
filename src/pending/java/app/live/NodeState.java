/*
 * A mutable record for one node in a tree. It holds a parent link, a child list, position and
 * counter fields, and an optional int array with start and end bounds.
 */
package app.live;

import java.util.ArrayList;
import java.util.List;

public class NodeState {
    public NodeEntry parent;
    public int rowIndex;
    public int frameIndex;
    public int total;
    public int count;
    public int zOrder;
    public int jumpTarget;
    public boolean visible;
    public int mask;

    public int[] values = null;
    public int start = 0;
    public int end = 0;


    public int getRowIndex() {
        return rowIndex;
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public final List<NodeEntry> children = new ArrayList<>();

}
