// Stand-in for Tiny's CompressEngine (com.zxy.android:tiny 1.1.x): the source picked for a
// compression; asFile() compresses it to a file.
package com.zxy.tiny.core;

import java.io.File;

public class CompressEngine {
    final File mSource;

    public CompressEngine(File source) {
        this.mSource = source;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(mSource);
    }
}
