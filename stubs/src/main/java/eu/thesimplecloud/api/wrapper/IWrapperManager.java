/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.wrapper;

import java.util.List;

public interface IWrapperManager {
    List<IWrapperInfo> getAllCachedObjects();
}
