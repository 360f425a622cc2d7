// Stand-in for the UFile SDK's ObjectAuthorization (cn.ucloud.ufile 2.6.x): an authorizer with a
// public key.
package cn.ucloud.ufile.auth;

public abstract class ObjectAuthorization implements ObjectAuthorizer {
    protected String publicKey;

    public ObjectAuthorization(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String getPublicKey() {
        return publicKey;
    }
}
