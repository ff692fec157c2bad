/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api;

public abstract class CloudAPI implements ICloudAPI {
    private static CloudAPI instance;

    protected CloudAPI() {
        instance = this;
    }

    public static CloudAPI getInstance() { return instance; }
}
