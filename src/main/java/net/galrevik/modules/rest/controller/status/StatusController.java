/*
 * Answers a GET on core/status/getStatus, under the web status permission, with the numbers of
 * players and services currently cached by the cloud API.
 */
package net.galrevik.modules.rest.controller.status;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import net.galrevik.modules.rest.controller.RestRequestController;

import org.bson.Document;

@RestController(path = "core/status/")
public class StatusController extends RestRequestController {

    @RequestMapping(requestType = RequestType.GET, additionalPath = "getStatus", permission = "system.web.status")
    public Document getStatus() {
        // The counts come from the cloud API's caches at request time, not from a database query.
        return result()
                .append("players", CloudAPI.getInstance().getCloudPlayerManager().getAllCachedObjects().size())
                .append("services", CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects().size());
    }
}
