/*
 * Binds picture folders to list rows, each showing the folder name, a thumbnail and the number of
 * children. The thumbnail is loaded from the local file path held in the folder's label.
 */
package com.velmenia.live.business.home.dynamic.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;

import app.live.FileNode;
import app.live.GlideImageLoader;

public class PictureFolderAdapter extends BaseQuickAdapter<FileNode, PictureFolderAdapter.PictureFolderViewHolder> {


    @Override
    public void convert(PictureFolderViewHolder helper, FileNode item) {
        helper.setText(R.id.tv_name, item.getFileName());
        ImageView image = (ImageView) helper.getView(R.id.iv_avatar);
        GlideImageLoader.loadImage("file://" + item.getLabel(), image);
        helper.setText(R.id.tv_count, item.getChildren().size()+"");

    }

    protected PictureFolderAdapter() {
        // Passes 0 as the layout resource id.
        super(0);
    }

    public class PictureFolderViewHolder extends BaseViewHolder {

        public PictureFolderViewHolder(View view) {
            super(view);
        }
    }

}
