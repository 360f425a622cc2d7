// Stand-in for the UFile SDK's ObjectConfig (cn.ucloud.ufile 2.6.x): the region and domain suffix
// of the object storage.
package cn.ucloud.ufile.api.object;

public class ObjectConfig {
    private String region;
    private String proxySuffix;

    public ObjectConfig(String region, String proxySuffix) {
        this.region = region;
        this.proxySuffix = proxySuffix;
    }

    public String getRegion() {
        return region;
    }

    public ObjectConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getProxySuffix() {
        return proxySuffix;
    }

    public ObjectConfig setProxySuffix(String proxySuffix) {
        this.proxySuffix = proxySuffix;
        return this;
    }
}
