// Stand-in for the UFile SDK's UfileErrorBean (cn.ucloud.ufile 2.6.x): the service's error answer.
package cn.ucloud.ufile.bean;

public class UfileErrorBean {
    protected int responseCode;
    protected int retCode;
    private String errMsg;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
