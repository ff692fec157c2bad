/*
 * Stores exploit data per player UUID so it can be added, looked up and removed.
 */
package net.galrevik.modules.anticrash.notification;

import java.util.UUID;

import net.galrevik.modules.anticrash.utils.ExploitData;

public interface NotificationCache {

    void removeCache(UUID uniqueId);

    ExploitData findCache(UUID uniqueId);

    void addCache(UUID uniqueId, ExploitData exploitData);


}
