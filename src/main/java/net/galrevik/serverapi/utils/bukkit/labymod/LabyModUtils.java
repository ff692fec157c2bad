package net.galrevik.serverapi.utils.bukkit.labymod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.labymod.serverapi.bukkit.LabyModPlugin;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

public class LabyModUtils {

    private static String[] memberNames;
    private static Class[] classes;
    private static int[] ints;
    private static String[] encryptedStrings;

    static {
        initInts();
        initEncryptedStrings();
        initMemberNames();
    }

    private static void initEncryptedStrings() {
        encryptedStrings = new String[ints[10]];
        encryptedStrings[ints[0]] = decryptBlowfish("", "");
        encryptedStrings[ints[1]] = decryptDes("0C93BUBO2T3/WL+zVkQGxQ==", "PSfrO");
        encryptedStrings[ints[2]] = decryptBlowfish("", "");
        encryptedStrings[ints[3]] = decryptBlowfish("", "");
        encryptedStrings[ints[4]] = decryptDes(
                "q/gXQaDT1wyNkaL0dJnsrKsCR6VSoNccLYe60oTn1HTddQgzY9S2gzuLLm6IsyhQNfthPCLG35vn6qaB8n0w6oXyUABu7o1JF5LOPEp08Wzyivq069ZeVNzzZX7vNChBzrXVIq9WRBI=",
                "xXhMi");
        encryptedStrings[ints[5]] = decryptBlowfish(
                "", "");
        encryptedStrings[ints[6]] = decryptBlowfish(
                "",
                "");
        encryptedStrings[ints[7]] = decryptDes("hCr/XLkAYSCiE1LU7mGMpfm9rj7B1Rpxymp4WinQo0k+qYT13jSxP3XAD70ZtMm5X+91ExS28ic=",
                "pgcZJ");
        encryptedStrings[ints[8]] = decryptBlowfish(
                "",
                "");
        encryptedStrings[ints[9]] = decryptDes(
                "JTSnbrzqGJRV2+vURRMQezYmNq5sp1nz35oqZw7vQcNs/FnuJld8QSj5+y7Jv4mMiwVrTkDusnVhsntUsx9aFw5p4e4uKafgLX5ufac6pLbhgZzU7wbytIjnDwkQMpiJJqOrUsmHrYZikxZHOnDq63PJ51/OZwQ/Y3RBcdoyU4rzuHJykrZBE/Fi2XW5mocD",
                "EflnG");
    }

    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private static void initMemberNames() {
        memberNames = new String[ints[6]];
        memberNames[ints[3]] = encryptedStrings[ints[4]];
        memberNames[ints[2]] = encryptedStrings[ints[5]];
        memberNames[ints[1]] = encryptedStrings[ints[6]];
        memberNames[ints[0]] = encryptedStrings[ints[7]];
        memberNames[ints[4]] = encryptedStrings[ints[8]];
        memberNames[ints[5]] = encryptedStrings[ints[9]];
        classes = new Class[ints[0]];
    }

    private static String decryptBlowfish(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher des = Cipher.getInstance("Blowfish");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        ints = new int[11];
        ints[0] = (0x18 ^ 0x46) & ~(0x11 ^ 0x4f);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x2F ^ 0x2B;
        ints[5] = 0x1E ^ 0x1B;
        ints[6] = 0x8F ^ 0x89;
        ints[7] = 0xAA ^ 0xAD;
        ints[8] = 65 + 91 - 148 + 158 ^ 170 + 166 - 262 + 100;
        ints[9] = 0x9D ^ 0x94;
        ints[10] = 0xBC ^ 0xB6;
    }

    // Resolves the member descriptor stored at the given index into a method or field handle
    @SuppressWarnings("unused")
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String memberName, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] args = memberNames[Integer.parseInt(memberName)].split(encryptedStrings[ints[3]]);
            Class<?> targetClass = Class.forName(args[ints[0]]);
            String targetField = args[ints[1]];
            MethodHandle methodHandle = null;
            int length = args[ints[3]].length();
            if (length <= ints[2]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(args[ints[2]],
                        LabyModUtils.class.getClassLoader());
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(targetClass, targetField, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(targetClass, targetField, methodDesc);
                }
            } else {
                Class typeLookup = classes[Integer.parseInt(args[ints[2]])];
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(targetClass, targetField, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(targetClass, targetField, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(targetClass, targetField, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(targetClass, targetField, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    public static void sendCineScope(BukkitAPIPlayer apiPlayer, int coveragePercent, long duration) {
        JsonObject object = new JsonObject();
        addNumberProperty(object, encryptedStrings[ints[0]], toIntegerValue(coveragePercent));
        addNumberPropertyAgain(object, encryptedStrings[ints[1]], toLongValue(duration));
        sendPluginMessage(getLabyModPlugin(), toPlayer(apiPlayer), encryptedStrings[ints[2]], object);
    }

    private static void addNumberProperty(JsonObject json, String key, Number value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", numberPropertyType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(json, key, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(LabyModUtils.class, "bootstrap", bootstrapMethodType()),
                        null);
            } catch (ReflectiveOperationException exception) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] classes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType numberPropertyType() {
        Class<?>[] classes = new Class[] { JsonObject.class, String.class, Number.class };
        return MethodType.methodType(Void.TYPE, classes);
    }

    private static Integer toIntegerValue(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", intType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodType intType() {
        Class<?>[] classes = new Class[] { Integer.TYPE };
        return MethodType.methodType(Integer.class, classes);
    }

    private static void addNumberPropertyAgain(JsonObject json, String key, Number value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", numberPropertyType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(json, key, value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static Long toLongValue(long value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "2", longType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodType longType() {
        Class<?>[] classes = new Class[] { Long.TYPE };
        return MethodType.methodType(Long.class, classes);
    }

    private static void sendPluginMessage(LabyModPlugin plugin, Player player, String key, JsonElement message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "5", messageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(plugin, player, key, message);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodType messageType() {
        Class<?>[] classes = new Class[] { LabyModPlugin.class, Player.class, String.class, JsonElement.class };
        return MethodType.methodType(Void.TYPE, classes);
    }

    private static LabyModPlugin getLabyModPlugin() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "3", pluginType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (LabyModPlugin) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodType pluginType() {
        Class<?>[] classes = new Class[] {};
        return MethodType.methodType(LabyModPlugin.class, classes);
    }

    private static Player toPlayer(BukkitAPIPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "4", playerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    private static MethodType playerType() {
        Class<?>[] classes = new Class[] { BukkitAPIPlayer.class };
        return MethodType.methodType(Player.class, classes);
    }

    // Lazily links and caches each call site, remembering a linkage failure if one occurred
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError error) {
            this.value = object;
            this.error = error;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError error) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, error));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... objectArray) {
            try {
                Object made = bootstrap.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... objectArray) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) objectArray[2])
                        .invoke(bootstrap.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError error;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(
                    reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
