// Stand-in for the UFile SDK's ObjectAuthorizer (cn.ucloud.ufile 2.6.x): what authorizes object
// requests.
package cn.ucloud.ufile.auth;

public interface ObjectAuthorizer {
    String getPublicKey();
}
