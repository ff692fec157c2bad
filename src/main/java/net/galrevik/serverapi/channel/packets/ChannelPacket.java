/*
 * Base for messages exchanged between cloud services. Each subclass supplies an empty instance,
 * reads its fields from a BSON Document and reacts in received(). receiveRaw builds a fresh
 * instance from a prototype, logs an error on an incompatible version key, and still reads and
 * dispatches the packet. Sending copies the target list, drops the local service and passes the
 * packet to the core's channel packet handler, either on the calling thread or in an async task.
 */
package net.galrevik.serverapi.channel.packets;

import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.JarChecker;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

public abstract class ChannelPacket extends DocumentCommon<Document> {

    // decrypted once when the class is loaded
    private static String[] strings;

    /**
     * Off by default; when it is true, the Redis handler appends one extra name to the recipient
     * list.
     */
    private boolean sendManager;

    static {
        loadStrings();
    }

    public ChannelPacket() {
        this.sendManager = false;
    }

    public abstract ChannelPacket emptyPacket();

    /**
     * The argument serves only as a factory, and the returned packet is the new object from
     * emptyPacket(). A version mismatch is only logged; reading and received() still run.
     */
    public <T extends ChannelPacket> T receiveRaw(Document document, T channelPacket) {
        // T is erased, so a subclass whose emptyPacket() returns another type fails at the
        // caller's assignment, not here.
        T packet = (T) channelPacket.emptyPacket();
        if (!JarChecker.isCompatible(packet.getVersionKey())) {
            Logger.error(strings[0]);
        }
        // Fields are read before received() so the packet's handling sees populated data.
        packet.readFromDocument(document);
        packet.received();

        return packet;
    }

    public abstract void received();

    @Override
    public ChannelPacket readFromDocument(Document document) {
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document();
    }

    public String getVersionKey() {
        return JarChecker.getKey();
    }

    public void sendPacketSync(ICloudService... cloudServices) {
        // Copied because Arrays.asList is fixed-size and its remove throws
        // UnsupportedOperationException. remove drops only the first equal entry, so a local
        // service listed twice stays once.
        List<ICloudService> services = new ArrayList<>(Arrays.asList(cloudServices));
        services.remove(Core.getInstance().getCloudService());
        Core.getInstance().getChannelPacketHandler().sendPacket(this, services);
    }

    public void sendPacketSync(List<ICloudService> services) {
        // Copying keeps the caller's list unchanged.
        List<ICloudService> freePlayers = new ArrayList<>(services);
        freePlayers.remove(Core.getInstance().getCloudService());
        Core.getInstance().getChannelPacketHandler().sendPacket(this, freePlayers);
    }

    public void sendPacket(ICloudService... cloudServices) {
        // Returns at once, and the copy and removal happen when the task runs, so changes the
        // caller makes to the array before then are seen.
        Core.getInstance().runTaskAsync(() -> {
            List<ICloudService> services = new ArrayList<>(Arrays.asList(cloudServices));
            services.remove(Core.getInstance().getCloudService());
            Core.getInstance().getChannelPacketHandler().sendPacket(this, services);
        });
    }

    public void sendPacket(List<ICloudService> services) {
        // As above, the caller's list is read only when the async task runs.
        Core.getInstance().runTaskAsync(() -> {
            List<ICloudService> freePlayers = new ArrayList<>(services);
            freePlayers.remove(Core.getInstance().getCloudService());
            Core.getInstance().getChannelPacketHandler().sendPacket(this, freePlayers);
        });
    }

    public boolean isSendManager() {
        return this.sendManager;
    }

    public void setSendManager(boolean sendManager) {
        this.sendManager = sendManager;
    }

    /**
     * Fills the single entry used by receiveRaw's error log, called from the static initializer.
     */
    private static void loadStrings() {
        strings = new String[1];
        strings[0] = decryptBlowfish("",
                "");
    }

    /**
     * The key is the MessageDigest hash of the key string, and the input is Base64 text. Any
     * exception is printed and null is returned, which leaves the array entry null.
     */
    private static String decryptBlowfish(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
