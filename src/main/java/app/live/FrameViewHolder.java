/*
 * RecyclerView view holder typed to hand out a FrameLayout through getFrameView.
 */
package app.live;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FrameViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout getFrameView() {
        throw null;
    }

    protected FrameViewHolder() {
        super(null);
    }
}
