/*
 * Sends a new ReportUpdatePacket through a packet handler obtained from a core object, making each
 * of the three steps through a method handle resolved at run time instead of a direct call. The
 * static initializer fills the integer constants, decodes strings into linkStrings and copies them
 * into the linkage table. bootstrap reads the linkage entries to find a class, member and member
 * kind. Each call site is linked on first use and kept in a Linkage slot, together with any
 * linkage failure. init resolves the core first, then the handler, then dispatches the packet.
 */
package net.galrevik.modules.report;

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

import net.galrevik.modules.report.packet.ReportUpdatePacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

public class CloudReportModule {

    /**
     * The order matters: the core is needed to obtain the handler, and the handler is needed to
     * dispatch the packet.
     */
    public static void init() {
        dispatch(resolveHandler(resolveCore()), new ReportUpdatePacket());
    }

    private static Class[] classCache;

    /**
     * Filled by initConstants and used as array indexes, lengths and the cipher mode.
     */
    private static int[] constants;

    /**
     * Base64-decodes str as UTF-8, then XORs each character with str2's characters in turn,
     * starting at constants[0] (0). With a three-character key, positions 0, 1, 2 and 3 use key
     * characters 0, 1, 2 and 0.
     */
    private static String decodeBase64Xor(String str, String str2) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = str2.toCharArray();
        int i = constants[0];
        char[] charArray2 = str.toCharArray();
        for (char c : charArray2) {
            sb.append((char) (c ^ charArray[i % charArray.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    private static String decodeDesKeyed(String str, String str2) {
        try {
            // The key is the digest of str2 cut to constants[6] (8) bytes, the DES key length;
            // Arrays.copyOf pads with zeros if the digest is shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)),constants[6]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static String decodeDes(String str, String str2) {
        try {
            // Unlike decodeDesKeyed, the whole digest is used as the key, without cutting it.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(constants[3],secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * linkage holds bootstrap entries, indexed by the call-site name. linkStrings holds the
     * decoded strings, and entry 0 is the field separator.
     */
    private static String[] linkage,linkStrings;

    private static void initConstants(){
        // In index order the values come to 0, 1, 3, 2, 4, 5, 8.
        constants = new int[7];
        // Both XOR chains give 36, and 36 & (36 ^ -1) is 0, so constants[0] is 0.
        constants[0] = (127 ^ 61 ^ 119 ^ 17) & (89 ^ 122 ^ 162 ^ 165 ^ -1);
        constants[1] = 1;
        constants[2] = 1 + 2;
        constants[3] = 1 + 1;
        constants[4] = 6 - 2;
        constants[5] = 5;
        constants[6] = 8;

    }

    private static void initStrings(){
        // Four slots: slot 0 from decodeDesKeyed, slot 1 from the XOR decoder, slots 2 and 3 from
        // decodeDes.
        linkStrings = new String[constants[4]];
        linkStrings[constants[0]] = decodeDesKeyed("", "");
        linkStrings[constants[1]] = decodeBase64Xor("","");
        linkStrings[constants[3]] = decodeDes("","");
        linkStrings[constants[2]] = decodeDes("","");
    }

    private static void initLinkTargets(){
        // Three slots: slot 1 takes linkStrings[1], slot 2 takes linkStrings[2] and slot 0 takes
        // linkStrings[3]. linkStrings[0] stays the separator only.
        linkage = new String[constants[2]];
        linkage[constants[1]] = linkStrings[constants[1]];
        linkage[constants[3]] = linkStrings[constants[3]];
        linkage[constants[0]] = linkStrings[constants[2]];
        classCache = new Class[constants[0]];
    }

    static {
        // The other two steps index arrays with constants, and initLinkTargets copies from
        // linkStrings, so this order is required.
        initConstants();
        initStrings();
        initLinkTargets();
    }

    // Resolves a member from an encoded "class, name, kind/descriptor" entry in linkage.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // s is a decimal index into linkage. String.split treats the separator as a regex.
            // Part 0 is the class, part 1 the member name, part 2 a kind marker whose length
            // matters, and part 3 a descriptor or classCache index.
            String[] split = linkage[Integer.parseInt(s)].split(linkStrings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // A marker length of 0 or 1 means a static method and 2 a virtual method; 3 means a
            // getter, 4 a static getter, 5 a setter, and anything longer a static setter. For
            // example, "ab" has length 2 and leads to findVirtual.
            int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // The descriptor's types are loaded through this class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        CloudReportModule.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                Class typeLookup = classCache[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null return then fails the instanceof test in Linkage.site and ends up as a
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void dispatch(
            AbstractChannelPacketHandler packetHandler, ChannelPacket channelPacket) {
        // Slot 0 belongs to dispatch. Two threads may both bootstrap on a first call, but keep
        // retains only one result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
            } catch (LinkageError error) {
                // The error is stored, so later calls rethrow it instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packetHandler, channelPacket);
        } catch (Throwable throwable) {
            // The target's throwable, checked or not, propagates without wrapping.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle shared by the three call sites.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CloudReportModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into a LinkageError so that Linkage can store
                // them.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The usual bootstrap shape: lookup, name and type in, CallSite out.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType dispatchType() {
        return MethodType.methodType(void.class, AbstractChannelPacketHandler.class, ChannelPacket.class);
    }

    private static AbstractChannelPacketHandler resolveHandler(
            CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast sets invokeExact's return type. Without it the call would return Object,
            // fail to match resolveHandlerType and throw WrongMethodTypeException.
            return (AbstractChannelPacketHandler) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType resolveHandlerType() {
        return MethodType.methodType(AbstractChannelPacketHandler.class, CloudBasedCore.class);
    }

    private static CloudBasedCore resolveCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // As in resolveHandler, the cast makes the call type ()CloudBasedCore.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType resolveCoreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    // Caches each resolved call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * Slots: 0 dispatch, 1 bootstrap handle, 2 handler, 3 core.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty slot is set. A slower racer's value is dropped and the stored winner
            // is returned, so all callers share one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failure is permanent: every later get rethrows the same error instance.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The arguments are the lookup, the name and the type. The result must be a
                // CallSite whose target type equals the type, arguments[2].
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable is wrapped in a
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the default
            // IncompatibleClassChangeError gives way to a more specific subtype. For example, a
            // NoSuchMethodException becomes a NoSuchMethodError with the same message.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original's own cause if it has one, and otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged, bypassing checked-exception rules.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at call sites, so the compiler asks for no throws
            // clause. The return type lets callers write "throw pass(t)" so that a method still
            // ends in a throw.
            throw (T) thrown;
        }
    }
}
