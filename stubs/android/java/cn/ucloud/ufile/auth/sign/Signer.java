// Stand-in for the UFile SDK's Signer (cn.ucloud.ufile 2.6.x): signs request data with a key.
package cn.ucloud.ufile.auth.sign;

public interface Signer {
    String signature(String key, String data) throws UfileSignatureException;
}
