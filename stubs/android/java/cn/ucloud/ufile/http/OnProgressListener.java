// Stand-in for the UFile SDK's OnProgressListener (cn.ucloud.ufile 2.6.x).
package cn.ucloud.ufile.http;

public interface OnProgressListener {
    void onProgress(long bytesWritten, long contentLength);
}
