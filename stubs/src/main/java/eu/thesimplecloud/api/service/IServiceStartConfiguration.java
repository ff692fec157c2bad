/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.service;

import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

public interface IServiceStartConfiguration {
    ICommunicationPromise<ICloudService> startService();
}
