package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.io.ByteArrayOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerRegisterChannelEventHandler extends BukkitEventHandler {
	
    private static int[] constants;
    private static Class[] classTable;
    private static String[] linkNames;
    private static String[] strings;
    
    private static void initIntConstants() {
    	constants = new int[25];
        constants[0] = (14 + 121 - 79 + 98 ^ 43 + 160 - 107 + 86) & (184 + 47 - 127 + 85 ^ 89 + 29 - 6 + 33 ^ -" ".length());
        constants[1] = 0x6d ^ 0x77;
        constants[2] = 0x67 ^ 0x62;
        constants[3] = " ".length();
        constants[4] = -" ".length();
        constants[5] = "  ".length();
        constants[6] = "   ".length();
        constants[7] = 0x62 ^ 0xb ^ (0xc2 ^ 0xaf);
        constants[8] = 0xd6 ^ 0xbd ^ (4 ^ 0x7e);
        constants[9] = 0xa9 ^ 0xac ^ (0xb3 ^ 0xbb);
        constants[10] = 0x71 ^ 0x11 ^ (0x62 ^ 4);
        constants[11] = 0x60 ^ 0x6c;
        constants[12] = 2 + 14 - -16 + 96 ^ 125 + 96 - 183 + 97;
        constants[13] = 0xd9 ^ 0x9a ^ (0xd3 ^ 0x9b);
        constants[14] = 0x5e ^ 0x56;
        constants[15] = 0x8d ^ 0x84;
        constants[16] = 33 + 60 - -12 + 27 ^ 24 + 40 - -43 + 35;
        constants[17] = 117 + 127 - 99 + 8 ^ 11 + 87 - 39 + 92;
        constants[18] = (0x9e ^ 0x8c) & ~(0x39 ^ 0x2b) ^ (0x48 ^ 0x58);
        constants[19] = 61 + 112 - 128 + 113 ^ 14 + 108 - 67 + 90;
        constants[20] = 0x69 ^ 0x7b;
        constants[21] = 0x81 ^ 0x92;
        constants[22] = 0x9f ^ 0x8b;
        constants[23] = 77 + 67 - 75 + 75 ^ 17 + 80 - 38 + 74;
        constants[24] = 46 + 104 - 111 + 131 ^ 144 + 14 - 96 + 126;
    }
    
    private static String decryptDes(String cipher, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
            Cipher decipher = Cipher.getInstance("DES");
            decipher.init(constants[5], keySpec);
            return new String(decipher.doFinal(Base64.getDecoder().decode(cipher.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static void initStrings() {
    	strings = new String[constants[24]];
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptCipher("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[16]] = decryptXor("", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[17]] = decryptXor("", "");
        strings[constants[19]] = decryptCipher("", "");
        strings[constants[18]] = decryptCipher("", "");
        strings[constants[8]] = decryptCipher("", "");
        strings[constants[20]] = decryptCipher("", "");
        strings[constants[21]] = decryptXor("", "");
        strings[constants[22]] = decryptDes("", "");
        strings[constants[23]] = decryptDes("", "");
    }
    
    private static String decryptXor(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        final char[] chars = decoded.toCharArray();
        for (int length = chars.length, i = constants[0]; i < length; ++i) {
            final char c = chars[i];
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }
    
    @EventHandler public void handleEvent(PlayerRegisterChannelEvent event) {
      if (checkChannel(channelName(event), strings[constants[0]])) {
        try {
          ByteArrayOutputStream bo = new ByteArrayOutputStream();
          writeInt(bo, constants[1]);
          writeBytes(bo, uuidBytes(playerUuid(eventPlayer(event))));
          writeBytes2(bo, intBytes(constants[2]));
          closeStream(bo);
          sendPluginMessage(eventPlayer2(event), toJavaPlugin(toBukkitCore(getCloudCore())), strings[constants[3]], toByteArray(bo));
          bo = new ByteArrayOutputStream();
          writeInt2(bo, constants[1]);
          writeBytes3(bo, uuidBytes2(playerUuid2(eventPlayer3(event))));
          writeBytes4(bo, intBytes2(constants[4]));
          closeStream2(bo);
          sendPluginMessage2(eventPlayer4(event), toJavaPlugin2(toBukkitCore2(getCloudCore2())), strings[constants[5]], toByteArray2(bo));
          sendPlayerMessage(eventPlayer5(event), strings[constants[6]]);
        } catch (Exception e) {
          printException(e);
          return;
        }
      }
    }
    
    private static void initLinkNames() {
    	linkNames = new String[constants[8]];
        linkNames[constants[6]] = strings[constants[2]];
        linkNames[constants[9]] = strings[constants[10]];
        linkNames[constants[11]] = strings[constants[12]];
        linkNames[constants[13]] = strings[constants[14]];
        linkNames[constants[2]] = strings[constants[15]];
        linkNames[constants[7]] = strings[constants[16]];
        linkNames[constants[17]] = strings[constants[13]];
        linkNames[constants[0]] = strings[constants[11]];
        linkNames[constants[15]] = strings[constants[9]];
        linkNames[constants[5]] = strings[constants[17]];
        linkNames[constants[18]] = strings[constants[19]];
        linkNames[constants[16]] = strings[constants[18]];
        linkNames[constants[10]] = strings[constants[8]];
        linkNames[constants[12]] = strings[constants[20]];
        linkNames[constants[19]] = strings[constants[21]];
        linkNames[constants[14]] = strings[constants[22]];
        linkNames[constants[3]] = strings[constants[23]];
        classTable = new Class[constants[0]];
    }
    
    private static String decryptCipher(String cipher, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decipher = Cipher.getInstance("");
            decipher.init(constants[5], secretKey);
            return new String(decipher.doFinal(Base64.getDecoder().decode(cipher.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    static {
        initIntConstants();
        initStrings();
        initLinkNames();
    }
    
	@Override
	public void handleEvent(Event event) {
		invokeHandleEvent(this, (PlayerRegisterChannelEvent)event);
	}

	// Builds a call site from the link table entry selected by the given index.
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] split = PlayerRegisterChannelEventHandler.linkNames[Integer.parseInt(index)].split(PlayerRegisterChannelEventHandler.strings[constants[7]]);
            final Class<?> owner = Class.forName(split[constants[0]]);
            final String name = split[constants[3]];
            MethodHandle methodHandle = null;
            final int length = split[constants[6]].length();
            if (length <= constants[5]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[5]], PlayerRegisterChannelEventHandler.class.getClassLoader());
                if (length == constants[5]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
            	Class typeLookup = classTable[Integer.parseInt(split[constants[5]])];
                if (length == constants[6]) {
                    methodHandle = lookup.findGetter(owner, name, typeLookup);
                }
                else if (length == constants[7]) {
                    methodHandle = lookup.findStaticGetter(owner, name, typeLookup);
                }
                else if (length == constants[2]) {
                    methodHandle = lookup.findSetter(owner, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
	
    private static boolean checkChannel(final java.lang.String p0, final java.lang.String p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkChannelType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerRegisterChannelEventHandler.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.<CallSite>methodType(CallSite.class, parameters);
    }
    private static MethodType checkChannelType() {
        final Class<?>[] parameters = {String.class, String.class};
        return MethodType.<Boolean>methodType(Boolean.TYPE, parameters);
    }
    private static java.lang.String channelName(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", channelNameType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType channelNameType() {
        final Class<?>[] parameters = {PlayerRegisterChannelEvent.class};
        return MethodType.<String>methodType(String.class, parameters);
    }
    private static void writeInt(final java.io.ByteArrayOutputStream p0, final int p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeIntType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType writeIntType() {
        final Class<?>[] parameters = {ByteArrayOutputStream.class, Integer.TYPE};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static void writeBytes(final java.io.ByteArrayOutputStream p0, final byte[] p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType writeBytesType() {
        final Class<?>[] parameters = {ByteArrayOutputStream.class, byte[].class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static byte[] uuidBytes(final java.util.UUID p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType uuidBytesType() {
        final Class<?>[] parameters = {UUID.class};
        return MethodType.<byte[]>methodType(byte[].class, parameters);
    }
    private static java.util.UUID playerUuid(final org.bukkit.entity.Player p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (java.util.UUID) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType playerUuidType() {
        final Class<?>[] parameters = {Player.class};
        return MethodType.<UUID>methodType(UUID.class, parameters);
    }
    private static org.bukkit.entity.Player eventPlayer(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType eventPlayerType() {
        final Class<?>[] parameters = {PlayerRegisterChannelEvent.class};
        return MethodType.<Player>methodType(Player.class, parameters);
    }
    private static void writeBytes2(final java.io.ByteArrayOutputStream p0, final byte[] p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static byte[] intBytes(final int p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType intBytesType() {
        final Class<?>[] parameters = {Integer.TYPE};
        return MethodType.<byte[]>methodType(byte[].class, parameters);
    }
    private static void closeStream(final java.io.ByteArrayOutputStream p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", closeStreamType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType closeStreamType() {
        final Class<?>[] parameters = {ByteArrayOutputStream.class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static void sendPluginMessage(final org.bukkit.entity.Player p0, final org.bukkit.plugin.Plugin p1, final java.lang.String p2, final byte[] p3) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPluginMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType sendPluginMessageType() {
        final Class<?>[] parameters = {Player.class, Plugin.class, String.class, byte[].class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static org.bukkit.entity.Player eventPlayer2(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static org.bukkit.plugin.java.JavaPlugin toJavaPlugin(final net.galrevik.serverapi.BukkitCore p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toJavaPluginType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (org.bukkit.plugin.java.JavaPlugin) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType toJavaPluginType() {
        final Class<?>[] parameters = {BukkitCore.class};
        return MethodType.<JavaPlugin>methodType(JavaPlugin.class, parameters);
    }
    private static net.galrevik.serverapi.BukkitCore toBukkitCore(final net.galrevik.serverapi.CloudBasedCore p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (net.galrevik.serverapi.BukkitCore) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType toBukkitCoreType() {
        final Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.<BukkitCore>methodType(BukkitCore.class, parameters);
    }
    private static net.galrevik.serverapi.CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType getCloudCoreType() {
        final Class<?>[] parameters = {};
        return MethodType.<CloudBasedCore>methodType(CloudBasedCore.class, parameters);
    }
    private static byte[] toByteArray(final java.io.ByteArrayOutputStream p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toByteArrayType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType toByteArrayType() {
        final Class<?>[] parameters = {ByteArrayOutputStream.class};
        return MethodType.<byte[]>methodType(byte[].class, parameters);
    }
    private static void writeInt2(final java.io.ByteArrayOutputStream p0, final int p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeIntType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void writeBytes3(final java.io.ByteArrayOutputStream p0, final byte[] p1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static byte[] uuidBytes2(final java.util.UUID p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static java.util.UUID playerUuid2(final org.bukkit.entity.Player p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (java.util.UUID) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static org.bukkit.entity.Player eventPlayer3(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void writeBytes4(final java.io.ByteArrayOutputStream p0, final byte[] p1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static byte[] intBytes2(final int p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intBytesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void closeStream2(final java.io.ByteArrayOutputStream p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", closeStreamType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void sendPluginMessage2(final org.bukkit.entity.Player p0, final org.bukkit.plugin.Plugin p1, final java.lang.String p2, final byte[] p3) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPluginMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static org.bukkit.entity.Player eventPlayer4(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static org.bukkit.plugin.java.JavaPlugin toJavaPlugin2(final net.galrevik.serverapi.BukkitCore p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toJavaPluginType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (org.bukkit.plugin.java.JavaPlugin) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static net.galrevik.serverapi.BukkitCore toBukkitCore2(final net.galrevik.serverapi.CloudBasedCore p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (net.galrevik.serverapi.BukkitCore) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static net.galrevik.serverapi.CloudBasedCore getCloudCore2() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static byte[] toByteArray2(final java.io.ByteArrayOutputStream p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toByteArrayType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void sendPlayerMessage(final org.bukkit.entity.Player p0, final java.lang.String p1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPlayerMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType sendPlayerMessageType() {
        final Class<?>[] parameters = {Player.class, String.class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static org.bukkit.entity.Player eventPlayer5(final org.bukkit.event.player.PlayerRegisterChannelEvent p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static void printException(final java.lang.Exception p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printExceptionType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType printExceptionType() {
        final Class<?>[] parameters = {Exception.class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    private static void invokeHandleEvent(final PlayerRegisterChannelEventHandler p0, final org.bukkit.event.player.PlayerRegisterChannelEvent p1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeHandleEventType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    private static MethodType invokeHandleEventType() {
        final Class<?>[] parameters = {PlayerRegisterChannelEventHandler.class, PlayerRegisterChannelEvent.class};
        return MethodType.<Void>methodType(Void.TYPE, parameters);
    }
    
    // Per-cell cache of linked call sites and handles, or the error raised while linking them.
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object result = methodHandle.invokeWithArguments(array);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        static {
            cells = new AtomicReferenceArray<Linkage>(35);
        }
    }
}
