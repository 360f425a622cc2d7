// Stand-in for the UFile SDK's PutObjectResultBean (cn.ucloud.ufile 2.6.x): the answer to a put.
package cn.ucloud.ufile.bean;

public class PutObjectResultBean {
    protected String eTag;
    protected String callbackRet;

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getCallbackRet() {
        return callbackRet;
    }

    public void setCallbackRet(String callbackRet) {
        this.callbackRet = callbackRet;
    }

    @Override
    public String toString() {
        return "PutObjectResultBean{eTag='" + eTag + "', callbackRet='" + callbackRet + "'}";
    }
}
