/*
 * Holds the settings for one storage account: a region, a bucket, a proxy suffix and a public and
 * private key pair. Each is a public String with a matching getter and setter, so callers may read
 * or write it either way, and nothing is checked or defaulted, so unset fields stay null.
 */
package com.velmenia.live.data.been.account;

public class UcAccountBean {
    public String region;//区域
    public String bucket;//桶名称
    public String proxySuffix;//空间空名
    public String publicKey;  //公钥
    public String privateKey; //密钥

    public String getBucket() {
        return bucket;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getProxySuffix() {
        return proxySuffix;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getRegion() {
        return region;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setProxySuffix(String proxySuffix) {
        this.proxySuffix = proxySuffix;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
