// Stand-in for the UFile SDK's ObjectApiBuilder (cn.ucloud.ufile 2.6.x): makes the object APIs.
package cn.ucloud.ufile.api.object;

import java.io.File;

import cn.ucloud.ufile.auth.ObjectAuthorizer;

public class ObjectApiBuilder {
    private final ObjectAuthorizer authorizer;
    private final ObjectConfig config;

    public ObjectApiBuilder(ObjectAuthorizer authorizer, ObjectConfig config) {
        this.authorizer = authorizer;
        this.config = config;
    }

    public PutFileApi putObject(File file, String mimeType) {
        return new PutFileApi(authorizer, config).from(file, mimeType);
    }
}
