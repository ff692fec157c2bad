/*
 * Decides which proxy service in a named proxy group is the main proxy, and whether the current
 * service is that proxy. The constructor runs reloadMainProxy once. After that, isMainProxy
 * returns the cached flag and reruns the lookup when the last one is more than 15 seconds old. The
 * chosen service is kept in mainProxy and the lookup time in lastMainProxyUpdate, and both can be
 * read through getters.
 */
package net.galrevik.serverapi;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.DatabaseConfig;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.logger.Logger;

public abstract class CloudBasedCore extends Core {

    // Encrypted string constants, decrypted once when the class is loaded
    private static String[] strings;

    static {
        strings = new String[3];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
    }

    /**
     * Cached result of the last comparison in reloadMainProxy; it stays false until a non-CLOUD
     * environment completes a multi-proxy lookup.
     */
    private boolean isMainProxy;
    private ICloudService mainProxy;
    /**
     * Milliseconds since the epoch of the last multi-proxy lookup; it stays 0 when the group
     * lookup fails, so the next isMainProxy call retries at once.
     */
    private long lastMainProxyUpdate;
    /**
     * Starts true and nothing in this class changes it, so the single-proxy branches only run if
     * isMultiProxy is overridden.
     */
    private boolean multiProxy = true;

    public CloudBasedCore(DatabaseConfig databaseConfig, Environment environment) {
        super(databaseConfig, environment);
        this.lastMainProxyUpdate = 0;
        this.isMainProxy = false;
        // This runs inside the superclass constructor chain, so a subclass's getCloudService is
        // called before the subclass constructor body has run.
        this.reloadMainProxy();
    }

    /**
     * Hashes the key with the named digest, keeps the first 8 bytes as the DES key, Base64-decodes
     * the input and decrypts it; any exception is printed and yields null, so entries in strings
     * may be null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and XORs each char with the key chars in turn, wrapping around:
     * with a two-char key, positions 0, 1, 2 use key chars 0, 1, 0.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    public boolean isMainProxy() {
        if(this.getEnvironment() != Environment.BUNGEECORD) return false;
        if(!this.isMultiProxy()) return true;
        // Reloads only when more than 15000 ms have passed: after a lookup at t=100000, a call at
        // 115000 uses the cache and one at 115001 reloads.
        if(System.currentTimeMillis() > this.lastMainProxyUpdate + 15000L) {
            this.reloadMainProxy();
        }
        return this.isMainProxy;
    }


    public abstract ICloudService getCloudService();

    public ICloudService getProxyService() {
        return CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(strings[2]);
    }

    public boolean isMultiProxy() {
        return multiProxy;
    }

    public void reloadMainProxy() {
        // Cleared first so that a failed group lookup leaves no stale main proxy behind.
        this.mainProxy = null;
        ICloudServiceGroup proxyGroup = CloudAPI.getInstance().getCloudServiceGroupManager().getProxyGroupByName(strings[0]);
        if(proxyGroup == null) {
            Logger.error(strings[1]);
            return;
        }

        if(!this.isMultiProxy()) {
            this.mainProxy = proxyGroup.getAllServices().get(0);
            return;
        }

        // The timestamp is set before the scan; the failed-lookup and single-proxy paths never set
        // it.
        lastMainProxyUpdate = System.currentTimeMillis();
        // Keeps the service with the lowest service number, and on equal numbers the earlier one
        // stays; for numbers 3, 1, 2 the service numbered 1 is chosen.
        for (ICloudService service : proxyGroup.getAllServices()){
            if(mainProxy == null) mainProxy = service;
            else if(mainProxy.getServiceNumber() > service.getServiceNumber()) mainProxy = service;
        }

        // The CLOUD side has no service of its own (CloudCore.getCloudService returns null), so
        // the equals comparison below is skipped there.
        if (this.getEnvironment() == Environment.CLOUD) return;

        this.isMainProxy = this.getCloudService().equals(this.mainProxy);

    }

    public ICloudService getMainProxy() {
        return mainProxy;
    }

    public long getLastMainProxyUpdate() {
        return lastMainProxyUpdate;
    }

}
