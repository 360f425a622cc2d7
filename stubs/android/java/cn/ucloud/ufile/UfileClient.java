// Stand-in for the UCloud UFile Java SDK (cn.ucloud.ufile:ufile-client-java 2.6.x): the object
// storage service can't be reached here, so its API builders complete in-process with results
// built from their input (see PutFileApi).
package cn.ucloud.ufile;

import cn.ucloud.ufile.api.object.ObjectApiBuilder;
import cn.ucloud.ufile.api.object.ObjectConfig;
import cn.ucloud.ufile.auth.ObjectAuthorizer;

public class UfileClient {

    private UfileClient() {
    }

    public static synchronized ObjectApiBuilder object(ObjectAuthorizer authorizer, ObjectConfig config) {
        return new ObjectApiBuilder(authorizer, config);
    }
}
