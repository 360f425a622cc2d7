// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.suspension.ISuspensionInterface): a row
// of a list grouped under section tags.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
