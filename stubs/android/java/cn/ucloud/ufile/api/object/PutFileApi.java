// Stand-in for the UFile SDK's PutFileApi (cn.ucloud.ufile 2.6.x). executeAsync checks the
// parameters and the file as the SDK does, signs the request with the authorizer, and on a
// background thread PUTs the file's bytes to http://bucket.region.proxySuffix/key (the address the
// app reads them back from), then reports one progress step and a PutObjectResultBean whose eTag
// is the hex SHA-1 of the file's bytes; a bad parameter, an unreadable file or a refused PUT is
// reported to onError.
package cn.ucloud.ufile.api.object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.ucloud.ufile.api.ApiError;
import cn.ucloud.ufile.auth.ObjectAuthorizer;
import cn.ucloud.ufile.auth.UfileObjectLocalAuthorization;
import cn.ucloud.ufile.bean.PutObjectResultBean;
import cn.ucloud.ufile.bean.UfileErrorBean;
import cn.ucloud.ufile.http.BaseHttpCallback;
import cn.ucloud.ufile.http.ProgressConfig;

public class PutFileApi {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ufile-put");
        t.setDaemon(true);
        return t;
    });

    protected final ObjectAuthorizer authorizer;
    protected final ObjectConfig objectConfig;
    protected File file;
    protected String keyName;
    protected String mimeType;
    protected String bucketName;
    protected ProgressConfig progressConfig = ProgressConfig.callbackDefault();

    protected PutFileApi(ObjectAuthorizer authorizer, ObjectConfig objectConfig) {
        this.authorizer = authorizer;
        this.objectConfig = objectConfig;
    }

    public PutFileApi from(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
        return this;
    }

    public PutFileApi nameAs(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public PutFileApi toBucket(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    /**
     * The config is kept but ignored. executeAsync reports progress once, with the full length,
     * after the PUT. The SDK reports progress at the intervals the config sets.
     */
    public PutFileApi withProgressConfig(ProgressConfig progressConfig) {
        this.progressConfig = progressConfig == null ? this.progressConfig : progressConfig;
        return this;
    }

    public void executeAsync(final BaseHttpCallback<PutObjectResultBean, UfileErrorBean> callback) {
        EXECUTOR.execute(() -> {
            String problem = validate();
            if (problem != null) {
                callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_PARAMS_ILLEGAL, problem), null);
                return;
            }
            try {
                // The signature is made only so that a failing Signer ends in onError. put() sends
                // no Authorization header, while the SDK sends the signature with the request.
                if (authorizer instanceof UfileObjectLocalAuthorization) {
                    ((UfileObjectLocalAuthorization) authorizer).authorization(
                            "PUT\n\n" + mimeType + "\n\n/" + bucketName + "/" + keyName);
                }
                String eTag = sha1Hex(file);
                put();
                long length = file.length();
                callback.onProgress(length, length);
                PutObjectResultBean bean = new PutObjectResultBean();
                bean.seteTag(eTag);
                callback.onResponse(bean);
            } catch (Exception e) {
                callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_NORMAL_ERROR, e), null);
            }
        });
    }

    /** Stores the file's bytes under the key at the bucket's address. */
    private void put() throws IOException {
        URL url = new URL("http://" + bucketName + "." + objectConfig.getRegion() + "." + objectConfig.getProxySuffix() + "/" + keyName);
        HttpURLConnection put = (HttpURLConnection) url.openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", mimeType);
        try (OutputStream out = put.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        int code = put.getResponseCode();
        put.disconnect();
        if (code / 100 != 2) {
            throw new IOException("PUT " + url + " answered " + code);
        }
    }

    private String validate() {
        if (objectConfig == null) {
            return "The object config can not be null";
        }
        if (file == null) {
            return "The file can not be null";
        }
        if (!file.exists() || !file.isFile()) {
            return "The file is not exist or not a file";
        }
        if (keyName == null || keyName.isEmpty()) {
            return "The keyName can not be null or empty";
        }
        if (mimeType == null || mimeType.isEmpty()) {
            return "The mimeType can not be null or empty";
        }
        if (bucketName == null || bucketName.isEmpty()) {
            return "The bucketName can not be null or empty";
        }
        return null;
    }

    private static String sha1Hex(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw e;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
