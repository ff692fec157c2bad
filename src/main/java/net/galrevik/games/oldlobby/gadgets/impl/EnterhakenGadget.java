package net.galrevik.games.oldlobby.gadgets.impl;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.games.oldlobby.OldLobby;
import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EnterhakenGadget extends Gadget {

    static {
        initConstants();
        initEncodedStrings();
        initStrings();
    }

    public EnterhakenGadget() {
        super(encodedStrings[constants[0]], constants[1], encodedStrings[constants[2]], getHookMaterial(),
                new String[constants[0]]);
    }

    @Override
    public void use(LobbyPlayer player) {
    }

    public void useBoost(LobbyPlayer player, Entity hook) {
        if (isTaskRunning(getDelayedTask(player, encodedStrings[constants[3]])))
            sendMessage(player,
                    buildString(appendMessage(appendName(new StringBuilder(), getPlayerName(player)), encodedStrings[constants[4]])));
        else {
            setDuration(getCooldownTask(player, encodedStrings[constants[5]]), 15L);
            Location playerLocation = getPlayerLocation(getPlayer(player));
            Location hookLocation = getEntityLocation(hook);
            setY(playerLocation, getY(playerLocation) + 0.5);
            teleport(getBukkitPlayer(player), playerLocation);
            playSound(getApiPlayer(player), getLaunchSound());
            // Launch towards the hook, lifting the vertical part against gravity over the distance
            double gravity = -0.08;
            double distance = distance(hookLocation, playerLocation);
            double velocityX = (1.0 + 0.07 * distance) * (getHookX(hookLocation) - getPlayerX(playerLocation)) / distance;
            double velocityY = (1.0 + 0.03 * distance) * (getHookY(hookLocation) - getPlayerY(playerLocation)) / distance
                    - 0.5 * gravity * distance;
            double velocityZ = (1.0 + 0.07 * distance) * (getHookZ(hookLocation) - getPlayerZ(playerLocation)) / distance;
            Vector velocity = getVelocity(getLaunchPlayer(player));
            setVectorX(velocity, velocityX);
            setVectorY(velocity, velocityY);
            setVectorZ(velocity, velocityZ);
            setVelocity(getPullPlayer(player), velocity);
        }
    }

    @Override
    public void set(LobbyPlayer player) {
        if (listContains(getGadgets(getInstance()), getGadgetName(this)))
            sendWarning(player,
                    buildMessage(appendSuffix(appendLabel(new StringBuilder(), getPlayerLabel(player)), encodedStrings[constants[6]])));
        else {
            unsetGadget(getGadget(player), player);
            assignGadget(player, this);
            initialize(this, player);
        }
    }

    @Override
    public void unset(LobbyPlayer player) {
        setGadget(player, getDefaultGadget());
    }

    @Override
    public ItemStack getItemStack(LobbyPlayer player) {
        return buildItem(hideAttributes(setLore(setDisplayName(setOwner(new ItemBuilder(getGadgetMaterial(this)), getOwnerApiPlayer(player)),
                getGadgetDisplayName(this)), getDescription(this))));
    }

        private static String[] strings;

        private static void initConstants() {
                constants = new int[51];
                constants[0] = (47 + 28 - -84 + 0 ^ 22 + 10 - -13 + 86) & (3 ^ 8 ^ (0x16 ^ 1) ^ -" ".length());
                constants[1] = -(~0x9c4 & 0x79fd) & (~'\u0003' & 0x79ff);
                constants[2] = " ".length();
                constants[3] = "  ".length();
                constants[4] = "   ".length();
                constants[5] = 0x7a ^ 0x7e;
                constants[6] = 0x7f ^ 0x7a;
                constants[7] = 0x77 ^ 0x33 ^ (0x80 ^ 0xc2);
                constants[8] = 0x50 ^ 1 ^ (0xed ^ 0x96);
                constants[9] = 0x74 ^ 0x65 ^ (0x7d ^ 0x63);
                constants[10] = 0 + 65 - -51 + 21 ^ 94 + 62 - 75 + 61;
                constants[11] = 0x12 ^ 0x7b ^ (0x12 ^ 0x73);
                constants[12] = 0xa8 ^ 0xb1 ^ (0x3c ^ 0x32);
                constants[13] = 0x42 ^ 0x17 ^ (0x51 ^ 0xd);
                constants[14] = 0x80 ^ 0x98;
                constants[15] = 0xd6 ^ 0xb6 ^ (0x4c ^ 0x26);
                constants[16] = 0x60 ^ 0x46;
                constants[17] = 0x5d ^ 0x56;
                constants[18] = 0x32 ^ 0x24;
                constants[19] = 0x40 ^ 0x4c;
                constants[20] = 0x9c ^ 0x80;
                constants[21] = 72 + 50 - 20 + 54 ^ 122 + 130 - 170 + 63;
                constants[22] = 0xc ^ 0x70 ^ (0xd3 ^ 0xa1);
                constants[23] = 0x2b ^ 0x3a;
                constants[24] = 0x26 ^ 0x38 ^ (0x93 ^ 0x9d);
                constants[25] = 0x4e ^ 0x55;
                constants[26] = 31 + 69 - 89 + 117 ^ 23 + 110 - 50 + 63;
                constants[27] = 0xac ^ 0xbb ^ (0x2a ^ 0x2e);
                constants[28] = 0x73 ^ 0x17 ^ (0x55 ^ 0x25);
                constants[29] = 0xd2 ^ 0xb3 ^ (0x62 ^ 0x23);
                constants[30] = 0x76 ^ 0x59 ^ (0x6f ^ 0x55);
                constants[31] = 0xd ^ 0x14;
                constants[32] = 0x6a ^ 0x49;
                constants[33] = 0x85 ^ 0x9f;
                constants[34] = 0xba ^ 0x98;
                constants[35] = 0x1c ^ 0x52 ^ (0xea ^ 0x80);
                constants[36] = 26 + 124 - 29 + 18 ^ 104 + 85 - 130 + 91;
                constants[37] = 0xc7 ^ 0xaf ^ (0xcf ^ 0xb9);
                constants[38] = 55 + 21 - -30 + 52 ^ 57 + 55 - 18 + 35;
                constants[39] = 0x3c ^ 0x1d;
                constants[40] = 0x2d ^ 4;
                constants[41] = 0x5c ^ 0x79;
                constants[42] = 46 + 74 - 4 + 44 ^ 119 + 94 - 111 + 33;
                constants[43] = 42 + 175 - 127 + 86 ^ 12 + 129 - 138 + 149;
                constants[44] = 125 + 36 - 40 + 8 ^ 86 + 118 - 169 + 135;
                constants[45] = 60 + 28 - 83 + 136 ^ 111 + 41 - -6 + 3;
                constants[46] = 0x59 ^ 0x74;
                constants[47] = 109 + 132 - 212 + 121 ^ 1 + 88 - 59 + 154;
                constants[48] = 0x4c ^ 0x63;
                constants[49] = 0x84 ^ 0xb4;
                constants[50] = 0x7b ^ 0x4a;
        }

        private static int[] constants;

        private static void initStrings() {
                strings = new String[constants[8]];
                strings[constants[9]] = encodedStrings[constants[10]];
                strings[constants[7]] = encodedStrings[constants[11]];
                strings[constants[12]] = encodedStrings[constants[13]];
                strings[constants[14]] = encodedStrings[constants[15]];
                strings[constants[16]] = encodedStrings[constants[17]];
                strings[constants[18]] = encodedStrings[constants[19]];
                strings[constants[20]] = encodedStrings[constants[21]];
                strings[constants[2]] = encodedStrings[constants[22]];
                strings[constants[23]] = encodedStrings[constants[9]];
                strings[constants[6]] = encodedStrings[constants[24]];
                strings[constants[10]] = encodedStrings[constants[23]];
                strings[constants[25]] = encodedStrings[constants[26]];
                strings[constants[0]] = encodedStrings[constants[27]];
                strings[constants[27]] = encodedStrings[constants[28]];
                strings[constants[29]] = encodedStrings[constants[30]];
                strings[constants[30]] = encodedStrings[constants[18]];
                strings[constants[19]] = encodedStrings[constants[12]];
                strings[constants[13]] = encodedStrings[constants[14]];
                strings[constants[24]] = encodedStrings[constants[31]];
                strings[constants[32]] = encodedStrings[constants[33]];
                strings[constants[34]] = encodedStrings[constants[25]];
                strings[constants[35]] = encodedStrings[constants[20]];
                strings[constants[26]] = encodedStrings[constants[36]];
                strings[constants[17]] = encodedStrings[constants[37]];
                strings[constants[4]] = encodedStrings[constants[38]];
                strings[constants[5]] = encodedStrings[constants[29]];
                strings[constants[39]] = encodedStrings[constants[39]];
                strings[constants[40]] = encodedStrings[constants[34]];
                strings[constants[33]] = encodedStrings[constants[32]];
                strings[constants[36]] = encodedStrings[constants[35]];
                strings[constants[15]] = encodedStrings[constants[41]];
                strings[constants[38]] = encodedStrings[constants[16]];
                strings[constants[41]] = encodedStrings[constants[42]];
                strings[constants[31]] = encodedStrings[constants[43]];
                strings[constants[28]] = encodedStrings[constants[40]];
                strings[constants[3]] = encodedStrings[constants[8]];
                strings[constants[21]] = encodedStrings[constants[44]];
                strings[constants[37]] = encodedStrings[constants[45]];
                strings[constants[22]] = encodedStrings[constants[46]];
                strings[constants[42]] = encodedStrings[constants[47]];
                strings[constants[43]] = encodedStrings[constants[48]];
                strings[constants[11]] = encodedStrings[constants[49]];
                classes = new Class[constants[3]];
                classes[constants[0]] = XMaterial.class;
                classes[constants[2]] = XSound.class;
        }

        private static Class[] classes;

        // Resolves an encoded "owner, name, descriptor, kind" entry into a constant call site
        private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType)
                throws NoSuchMethodException, IllegalAccessException {
            try {
                String[] split = strings[Integer.parseInt(string)].split(encodedStrings[constants[7]]);
                Object forName = Class.forName(split[constants[0]]);
                Object o = split[constants[2]];
                MethodHandle methodHandle = null;
                int length;
                if ((length = split[constants[4]].length()) <= constants[3]) {
                    MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]],
                            EnterhakenGadget.class.getClassLoader());

                    methodHandle = ((length == constants[3])
                            ? lookup.findVirtual((Class) forName, (String) o, fromMethodDescriptorString)
                            : lookup.findStatic((Class) forName, (String) o, fromMethodDescriptorString));
                } else {
                    Object forName2 = classes[Integer.parseInt(split[constants[3]])];

                    methodHandle = ((length == constants[4]) ? lookup.findGetter((Class) forName, (String) o,
                            (Class) forName2)
                            : ((length == constants[5]) ? lookup.findStaticGetter((Class) forName,
                                    (String) o, (Class) forName2)
                                    : ((length == constants[6])
                                            ? lookup.findSetter((Class) forName, (String) o, (Class) forName2)
                                            : lookup.findStaticSetter((Class) forName, (String) o,
                                                    (Class) forName2))));
                }

                return new ConstantCallSite(methodHandle);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private static String decryptDes(String encoded, String key) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                        .digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(constants[3], keySpec);
                return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                        StandardCharsets.UTF_8);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private static String xorDecode(String encoded, String key) {
            encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            char[] keyChars = key.toCharArray();
            int keyIndex = constants[0];
            char[] chars = encoded.toCharArray();
            for (int i = constants[0]; i < chars.length; i++) {
                sb.append((char) (chars[i] ^ keyChars[keyIndex % keyChars.length]));
                keyIndex++;
            }
            return String.valueOf(sb);
        }

        private static String decryptWithDigestKey(String encoded, String key) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                        .digest(key.getBytes(StandardCharsets.UTF_8)), "");
                Cipher cipher = Cipher.getInstance("");
                cipher.init(constants[3], keySpec);
                return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                        StandardCharsets.UTF_8);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private static void initEncodedStrings() {
                encodedStrings = new String[constants[50]];
                encodedStrings[constants[0]] = decryptDes("", "");
                encodedStrings[constants[2]] = xorDecode("", "");
                encodedStrings[constants[3]] = decryptWithDigestKey("", "");
                encodedStrings[constants[4]] = decryptDes("", "");
                encodedStrings[constants[5]] = decryptWithDigestKey("", "");
                encodedStrings[constants[6]] = decryptWithDigestKey("", "");
                encodedStrings[constants[7]] = decryptWithDigestKey("", "");
                encodedStrings[constants[10]] = decryptWithDigestKey("", "");
                encodedStrings[constants[11]] = decryptDes("", "");
                encodedStrings[constants[13]] = xorDecode("", "");
                encodedStrings[constants[15]] = decryptDes("", "");
                encodedStrings[constants[17]] = xorDecode("", "");
                encodedStrings[constants[19]] = decryptWithDigestKey("", "");
                encodedStrings[constants[21]] = decryptWithDigestKey("", "");
                encodedStrings[constants[22]] = xorDecode("", "");
                encodedStrings[constants[9]] = decryptWithDigestKey("", "");
                encodedStrings[constants[24]] = decryptWithDigestKey("", "");
                encodedStrings[constants[23]] = decryptWithDigestKey("", "");
                encodedStrings[constants[26]] = decryptWithDigestKey("", "");
                encodedStrings[constants[27]] = decryptDes("", "");
                encodedStrings[constants[28]] = xorDecode("", "");
                encodedStrings[constants[30]] = decryptWithDigestKey("", "");
                encodedStrings[constants[18]] = xorDecode("", "");
                encodedStrings[constants[12]] = decryptDes("", "");
                encodedStrings[constants[14]] = decryptDes("", "");
                encodedStrings[constants[31]] = xorDecode("", "");
                encodedStrings[constants[33]] = decryptDes("", "");
                encodedStrings[constants[25]] = decryptWithDigestKey("", "");
                encodedStrings[constants[20]] = xorDecode("", "");
                encodedStrings[constants[36]] = decryptDes("", "");
                encodedStrings[constants[37]] = decryptWithDigestKey("", "");
                encodedStrings[constants[38]] = xorDecode("", "");
                encodedStrings[constants[29]] = decryptWithDigestKey("", "");
                encodedStrings[constants[39]] = decryptDes("", "");
                encodedStrings[constants[34]] = xorDecode("", "");
                encodedStrings[constants[32]] = decryptWithDigestKey("", "");
                encodedStrings[constants[35]] = xorDecode("", "");
                encodedStrings[constants[41]] = decryptDes("", "");
                encodedStrings[constants[16]] = decryptWithDigestKey("", "");
                encodedStrings[constants[42]] = decryptWithDigestKey("", "");
                encodedStrings[constants[43]] = decryptWithDigestKey("", "");
                encodedStrings[constants[40]] = xorDecode("", "");
                encodedStrings[constants[8]] = decryptDes("", "");
                encodedStrings[constants[44]] = xorDecode("", "");
                encodedStrings[constants[45]] = xorDecode("", "");
                encodedStrings[constants[46]] = xorDecode("", "");
                encodedStrings[constants[47]] = decryptWithDigestKey("", "");
                encodedStrings[constants[48]] = decryptWithDigestKey("", "");
                encodedStrings[constants[49]] = decryptDes("", "");
        }

        private static String[] encodedStrings;

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(59);
        }

        Linkage(final Object o, final LinkageError error) {
            this.value = o;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object linkSite(MethodHandle mh, Object caller, Object name, Object type) {
            Object site;
            try {
                site = mh.invokeWithArguments(caller, name, type);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(type))
                    throw new WrongMethodTypeException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return site;
        }

        static Object linkConstant(MethodHandle mh, Object caller, Object name, Object type) {
            Object constant;
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                MethodHandle box = MethodHandles.identity(((Class<?>) type));
                constant = box.invoke(mh.invokeWithArguments(caller, name, type));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return constant;
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError error;
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError) ex.getCause();
            } else {
                error = new IncompatibleClassChangeError(ex.getMessage());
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
            }
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EnterhakenGadget.class, "", siteType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Links the call site kept in the given cell once and reuses it afterwards
    private static CallSite linkedSite(int cell, MethodType type) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    private static boolean isTaskRunning(DelayedActionTask task) {
        try {
            return (boolean) linkedSite(0, siteType1()).getTarget().invokeExact(task);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static DelayedActionTask getDelayedTask(LobbyPlayer player, String name) {
        try {
            return (DelayedActionTask) linkedSite(2, siteType2()).getTarget().invokeExact(player, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void sendMessage(LobbyPlayer player, String message) {
        try {
            linkedSite(3, siteType3()).getTarget().invokeExact(player, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String buildString(StringBuilder builder) {
        try {
            return (String) linkedSite(4, siteType4()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendMessage(StringBuilder builder, String text) {
        try {
            return (StringBuilder) linkedSite(5, siteType5()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendName(StringBuilder builder, String text) {
        try {
            return (StringBuilder) linkedSite(6, siteType5()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getPlayerName(LobbyPlayer player) {
        try {
            return (String) linkedSite(7, siteType6()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setDuration(DelayedActionTask task, long duration) {
        try {
            linkedSite(8, siteType7()).getTarget().invokeExact(task, duration);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static DelayedActionTask getCooldownTask(LobbyPlayer player, String name) {
        try {
            return (DelayedActionTask) linkedSite(9, siteType2()).getTarget().invokeExact(player, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Location getPlayerLocation(Player player) {
        try {
            return (Location) linkedSite(10, siteType8()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Player getPlayer(LobbyPlayer player) {
        try {
            return (Player) linkedSite(11, siteType9()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Location getEntityLocation(Entity entity) {
        try {
            return (Location) linkedSite(12, siteType10()).getTarget().invokeExact(entity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setY(Location location, double y) {
        try {
            linkedSite(13, siteType11()).getTarget().invokeExact(location, y);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getY(Location location) {
        try {
            return (double) linkedSite(14, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean teleport(Player player, Location location) {
        try {
            return (boolean) linkedSite(15, siteType13()).getTarget().invokeExact(player, location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Player getBukkitPlayer(LobbyPlayer player) {
        try {
            return (Player) linkedSite(16, siteType9()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void playSound(BukkitAPIPlayer player, XSound sound) {
        try {
            linkedSite(17, siteType14()).getTarget().invokeExact(player, sound);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitAPIPlayer getApiPlayer(LobbyPlayer player) {
        try {
            return (BukkitAPIPlayer) linkedSite(18, siteType15()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static XSound getLaunchSound() {
        try {
            return (XSound) linkedSite(19, siteType16()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double distance(Location from, Location to) {
        try {
            return (double) linkedSite(20, siteType17()).getTarget().invokeExact(from, to);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getHookX(Location location) {
        try {
            return (double) linkedSite(21, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getPlayerX(Location location) {
        try {
            return (double) linkedSite(22, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getHookY(Location location) {
        try {
            return (double) linkedSite(23, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getPlayerY(Location location) {
        try {
            return (double) linkedSite(24, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getHookZ(Location location) {
        try {
            return (double) linkedSite(25, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getPlayerZ(Location location) {
        try {
            return (double) linkedSite(26, siteType12()).getTarget().invokeExact(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Vector getVelocity(Player player) {
        try {
            return (Vector) linkedSite(27, siteType18()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Player getLaunchPlayer(LobbyPlayer player) {
        try {
            return (Player) linkedSite(28, siteType9()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Vector setVectorX(Vector vector, double value) {
        try {
            return (Vector) linkedSite(29, siteType19()).getTarget().invokeExact(vector, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Vector setVectorY(Vector vector, double value) {
        try {
            return (Vector) linkedSite(30, siteType19()).getTarget().invokeExact(vector, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Vector setVectorZ(Vector vector, double value) {
        try {
            return (Vector) linkedSite(31, siteType19()).getTarget().invokeExact(vector, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setVelocity(Player player, Vector velocity) {
        try {
            linkedSite(32, siteType20()).getTarget().invokeExact(player, velocity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Player getPullPlayer(LobbyPlayer player) {
        try {
            return (Player) linkedSite(33, siteType9()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setGadget(LobbyPlayer player, Gadget gadget) {
        try {
            linkedSite(34, siteType21()).getTarget().invokeExact(player, gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Gadget getDefaultGadget() {
        try {
            return (Gadget) linkedSite(35, siteType22()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static XMaterial getHookMaterial() {
        try {
            return (XMaterial) linkedSite(36, siteType23()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemStack buildItem(ItemBuilder builder) {
        try {
            return (ItemStack) linkedSite(37, siteType24()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder hideAttributes(ItemBuilder builder) {
        try {
            return (ItemBuilder) linkedSite(38, siteType25()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder setLore(ItemBuilder builder, String[] lore) {
        try {
            return (ItemBuilder) linkedSite(39, siteType26()).getTarget().invokeExact(builder, lore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder setDisplayName(ItemBuilder builder, String name) {
        try {
            return (ItemBuilder) linkedSite(40, siteType27()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder setOwner(ItemBuilder builder, IAPIPlayer player) {
        try {
            return (ItemBuilder) linkedSite(41, siteType28()).getTarget().invokeExact(builder, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static XMaterial getGadgetMaterial(EnterhakenGadget gadget) {
        try {
            return (XMaterial) linkedSite(42, siteType29()).getTarget().invokeExact(gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitAPIPlayer getOwnerApiPlayer(LobbyPlayer player) {
        try {
            return (BukkitAPIPlayer) linkedSite(43, siteType15()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getGadgetDisplayName(EnterhakenGadget gadget) {
        try {
            return (String) linkedSite(44, siteType30()).getTarget().invokeExact(gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String[] getDescription(EnterhakenGadget gadget) {
        try {
            return (String[]) linkedSite(45, siteType31()).getTarget().invokeExact(gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean listContains(List list, Object value) {
        try {
            return (boolean) linkedSite(46, siteType32()).getTarget().invokeExact(list, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static List getGadgets(OldLobby lobby) {
        try {
            return (List) linkedSite(47, siteType33()).getTarget().invokeExact(lobby);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static OldLobby getInstance() {
        try {
            return (OldLobby) linkedSite(48, siteType34()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getGadgetName(EnterhakenGadget gadget) {
        try {
            return (String) linkedSite(49, siteType30()).getTarget().invokeExact(gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void sendWarning(LobbyPlayer player, String message) {
        try {
            linkedSite(50, siteType3()).getTarget().invokeExact(player, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String buildMessage(StringBuilder builder) {
        try {
            return (String) linkedSite(51, siteType4()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendSuffix(StringBuilder builder, String text) {
        try {
            return (StringBuilder) linkedSite(52, siteType5()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendLabel(StringBuilder builder, String text) {
        try {
            return (StringBuilder) linkedSite(53, siteType5()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getPlayerLabel(LobbyPlayer player) {
        try {
            return (String) linkedSite(54, siteType6()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void unsetGadget(Gadget gadget, LobbyPlayer player) {
        try {
            linkedSite(55, siteType35()).getTarget().invokeExact(gadget, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Gadget getGadget(LobbyPlayer player) {
        try {
            return (Gadget) linkedSite(56, siteType36()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void assignGadget(LobbyPlayer player, Gadget gadget) {
        try {
            linkedSite(57, siteType21()).getTarget().invokeExact(player, gadget);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void initialize(EnterhakenGadget gadget, LobbyPlayer player) {
        try {
            linkedSite(58, siteType37()).getTarget().invokeExact(gadget, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType0() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType siteType1() {
        return MethodType.methodType(boolean.class, DelayedActionTask.class);
    }

    private static MethodType siteType2() {
        return MethodType.methodType(DelayedActionTask.class, LobbyPlayer.class, String.class);
    }

    private static MethodType siteType3() {
        return MethodType.methodType(void.class, LobbyPlayer.class, String.class);
    }

    private static MethodType siteType4() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    private static MethodType siteType5() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    private static MethodType siteType6() {
        return MethodType.methodType(String.class, LobbyPlayer.class);
    }

    private static MethodType siteType7() {
        return MethodType.methodType(void.class, DelayedActionTask.class, long.class);
    }

    private static MethodType siteType8() {
        return MethodType.methodType(Location.class, Player.class);
    }

    private static MethodType siteType9() {
        return MethodType.methodType(Player.class, LobbyPlayer.class);
    }

    private static MethodType siteType10() {
        return MethodType.methodType(Location.class, Entity.class);
    }

    private static MethodType siteType11() {
        return MethodType.methodType(void.class, Location.class, double.class);
    }

    private static MethodType siteType12() {
        return MethodType.methodType(double.class, Location.class);
    }

    private static MethodType siteType13() {
        return MethodType.methodType(boolean.class, Player.class, Location.class);
    }

    private static MethodType siteType14() {
        return MethodType.methodType(void.class, BukkitAPIPlayer.class, XSound.class);
    }

    private static MethodType siteType15() {
        return MethodType.methodType(BukkitAPIPlayer.class, LobbyPlayer.class);
    }

    private static MethodType siteType16() {
        return MethodType.methodType(XSound.class);
    }

    private static MethodType siteType17() {
        return MethodType.methodType(double.class, Location.class, Location.class);
    }

    private static MethodType siteType18() {
        return MethodType.methodType(Vector.class, Player.class);
    }

    private static MethodType siteType19() {
        return MethodType.methodType(Vector.class, Vector.class, double.class);
    }

    private static MethodType siteType20() {
        return MethodType.methodType(void.class, Player.class, Vector.class);
    }

    private static MethodType siteType21() {
        return MethodType.methodType(void.class, LobbyPlayer.class, Gadget.class);
    }

    private static MethodType siteType22() {
        return MethodType.methodType(Gadget.class);
    }

    private static MethodType siteType23() {
        return MethodType.methodType(XMaterial.class);
    }

    private static MethodType siteType24() {
        return MethodType.methodType(ItemStack.class, ItemBuilder.class);
    }

    private static MethodType siteType25() {
        return MethodType.methodType(ItemBuilder.class, ItemBuilder.class);
    }

    private static MethodType siteType26() {
        return MethodType.methodType(ItemBuilder.class, ItemBuilder.class, String[].class);
    }

    private static MethodType siteType27() {
        return MethodType.methodType(ItemBuilder.class, ItemBuilder.class, String.class);
    }

    private static MethodType siteType28() {
        return MethodType.methodType(ItemBuilder.class, ItemBuilder.class, IAPIPlayer.class);
    }

    private static MethodType siteType29() {
        return MethodType.methodType(XMaterial.class, EnterhakenGadget.class);
    }

    private static MethodType siteType30() {
        return MethodType.methodType(String.class, EnterhakenGadget.class);
    }

    private static MethodType siteType31() {
        return MethodType.methodType(String[].class, EnterhakenGadget.class);
    }

    private static MethodType siteType32() {
        return MethodType.methodType(boolean.class, List.class, Object.class);
    }

    private static MethodType siteType33() {
        return MethodType.methodType(List.class, OldLobby.class);
    }

    private static MethodType siteType34() {
        return MethodType.methodType(OldLobby.class);
    }

    private static MethodType siteType35() {
        return MethodType.methodType(void.class, Gadget.class, LobbyPlayer.class);
    }

    private static MethodType siteType36() {
        return MethodType.methodType(Gadget.class, LobbyPlayer.class);
    }

    private static MethodType siteType37() {
        return MethodType.methodType(void.class, EnterhakenGadget.class, LobbyPlayer.class);
    }
}
