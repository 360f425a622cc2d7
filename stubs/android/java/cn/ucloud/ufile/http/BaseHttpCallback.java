// Stand-in for the UFile SDK's BaseHttpCallback (cn.ucloud.ufile 2.6.x): the answer, or the error
// with the request and the service's error body (null when there was none).
package cn.ucloud.ufile.http;

import cn.ucloud.ufile.api.ApiError;
import okhttp3.Request;

public abstract class BaseHttpCallback<R, E> implements OnProgressListener {

    public BaseHttpCallback() {
    }

    @Override
    public void onProgress(long bytesWritten, long contentLength) {
    }

    public abstract void onResponse(R response);

    public abstract void onError(Request request, ApiError error, E response);
}
