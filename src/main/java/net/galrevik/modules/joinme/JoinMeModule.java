/*
 * Runs the join-me module's lifecycle and reaches every collaborator through lazily linked method
 * handles instead of direct calls. Class initialization fills three static tables in a fixed
 * order: integers, then strings built with them, then link specs copied from those strings. Each
 * step reads only what the step before it wrote. Each private forwarder owns one slot in
 * Linkage.cells, links it once through the bootstrap method on first use, and then invokes the
 * cached call site with invokeExact. load runs a preparation call and registers two commands
 * before the superclass load, and unload runs the superclass first and then clears the instance.
 */
package net.galrevik.modules.joinme;

import co.aikar.commands.BaseCommand;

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

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.modules.joinme.commands.JoinMeCommand;
import net.galrevik.modules.joinme.commands.JoinMeTokenCommand;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

public class JoinMeModule
        extends Module {
    /**
     * No code here reads or writes this field directly; getInstance and unload go through the
     * linked slots 9 and 10 instead.
     */
    public static JoinMeModule instance;
    /**
     * Integers used in place of literals for array sizes, indices and the cipher mode; it must be
     * filled before the other tables, because both later initializers index through it.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter links; bootstrap indexes it with the numeric third field
     * of a spec, so a spec may name only indices that initLinkSpecs filled.
     */
    private static Class[] classTable;
    /**
     * Strings produced by the three decrypt helpers; entries supply getServerSetting's finder
     * arguments, the separator bootstrap splits specs on, and every link spec.
     */
    private static String[] encryptedStrings;
    /**
     * One spec string per link, read by bootstrap using the index parsed from the call site name.
     */
    private static String[] linkSpecs;

    static {
        // The order is required: both later initializers read constants, and initLinkSpecs copies
        // from encryptedStrings, so reordering these calls would index into a null array.
        JoinMeModule.initConstants();
        JoinMeModule.initEncryptedStrings();
        JoinMeModule.initLinkSpecs();
    }

    public ServerSetting getServerSetting() {
        // Evaluates inside out: the core, then its adapter handler, then the server setting
        // adapter; a Finder is built from two encryptedStrings entries and both go to
        // findServerSetting. The first call links slots 0 and 2 to 5, plus slot 1 for the
        // bootstrap handle, and later calls reuse them.
        return JoinMeModule.findServerSetting(JoinMeModule.getAdapter(JoinMeModule.getAdapterHandler(JoinMeModule.getCore())), JoinMeModule.findFinder(encryptedStrings[constants[0]], encryptedStrings[constants[1]]));
    }

    /**
     * Copies encryptedStrings entries into linkSpecs under a mapping of indices, so the spec at a
     * given index is the string stored at the mapped source index, then builds classTable.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[constants[6]];
        JoinMeModule.linkSpecs[constants[2]] = JoinMeModule.encryptedStrings[constants[3]];
        JoinMeModule.linkSpecs[constants[7]] = JoinMeModule.encryptedStrings[constants[4]];
        JoinMeModule.linkSpecs[constants[8]] = JoinMeModule.encryptedStrings[constants[5]];
        JoinMeModule.linkSpecs[constants[1]] = JoinMeModule.encryptedStrings[constants[7]];
        JoinMeModule.linkSpecs[constants[3]] = JoinMeModule.encryptedStrings[constants[8]];
        JoinMeModule.linkSpecs[constants[4]] = JoinMeModule.encryptedStrings[constants[6]];
        JoinMeModule.linkSpecs[constants[0]] = JoinMeModule.encryptedStrings[constants[9]];
        JoinMeModule.linkSpecs[constants[5]] = JoinMeModule.encryptedStrings[constants[10]];
        // constants[1] is one, so classTable offers a single class index to getter and setter
        // specs.
        classTable = new Class[constants[1]];
        JoinMeModule.classTable[constants[0]] = JoinMeModule.class;
    }

    @Override
    public void load() {
        // The prepare link runs with this module first, then the two command registrations, and
        // the superclass load last.
        JoinMeModule.prepare(this);
        // The two registrations use separate slots, 7 and 8, although they share
        // registerCommandType, so each links and caches independently.
        JoinMeModule.registerCommand(this, new JoinMeCommand());
        JoinMeModule.registerTokenCommand(this, new JoinMeTokenCommand());
        super.load();
    }

    /**
     * Hashes the key string, keeps the first constants[6] bytes of the digest as a DES key,
     * Base64-decodes the input, runs it through the cipher and reads the result as UTF-8. Any
     * exception is printed and null returned, so a failure leaves a null table entry rather than
     * stopping class initialization.
     */
    private static String decryptDes(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is two, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or field type index, and a kind marker.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Parses the call site name as an index into linkSpecs and splits that spec on the
            // separator stored in encryptedStrings; String.split treats the separator as a regular
            // expression.
            String[] stringArray = JoinMeModule.linkSpecs[Integer.parseInt(string)].split(encryptedStrings[constants[2]]);
            Class<?> clazz = Class.forName(stringArray[constants[0]]);
            String string2 = stringArray[constants[1]];
            MethodHandle methodHandle = null;
            // The kind marker is carried by the length of the fourth field: a length of two or
            // less means a method, anything longer means a field.
            int n = stringArray[constants[3]].length();
            if (n <= constants[2]) {
                // For methods the third field is a JVM method descriptor resolved with this
                // class's loader. Length two selects findVirtual and a shorter length selects
                // findStatic.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(stringArray[constants[2]], JoinMeModule.class.getClassLoader());
                if (n == constants[2]) {
                    methodHandle = lookup.findVirtual(clazz, string2, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, string2, methodType2);
                }
            } else {
                // For fields the third field is a decimal index into classTable giving the field
                // type. Length three selects an instance getter, the lengths equal to constants[4]
                // and constants[5] select a static getter and an instance setter, and any other
                // length a static setter.
                Class<?> clazz2 = classTable[Integer.parseInt(stringArray[constants[2]])];
                if (n == constants[3]) {
                    methodHandle = lookup.findGetter(clazz, string2, clazz2);
                } else if (n == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, string2, clazz2);
                } else if (n == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, string2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, string2, clazz2);
                }
            }
            // ConstantCallSite fixes the target permanently. On any exception the trace is printed
            // and null is returned, which Linkage.site rejects: null fails the CallSite check and
            // ends as a BootstrapMethodError wrapping a ClassCastException.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the whole digest becomes the key and the algorithm names
     * are the ones given in this method; failures likewise print and return null.
     */
    private static String decryptBlank(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The table size is constants[11], and each helper reads constants for the key length, the
     * cipher mode or the XOR start, so initConstants must already have run.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[constants[11]];
        JoinMeModule.encryptedStrings[constants[0]] = JoinMeModule.decryptDes("", "");
        JoinMeModule.encryptedStrings[constants[1]] = JoinMeModule.decryptXor("", "");
        JoinMeModule.encryptedStrings[constants[2]] = JoinMeModule.decryptDes("", "");
        JoinMeModule.encryptedStrings[constants[3]] = JoinMeModule.decryptBlank("", "");
        JoinMeModule.encryptedStrings[constants[4]] = JoinMeModule.decryptBlank("", "");
        JoinMeModule.encryptedStrings[constants[5]] = JoinMeModule.decryptXor("", "");
        JoinMeModule.encryptedStrings[constants[7]] = JoinMeModule.decryptXor("", "");
        JoinMeModule.encryptedStrings[constants[8]] = JoinMeModule.decryptXor("", "");
        JoinMeModule.encryptedStrings[constants[6]] = JoinMeModule.decryptDes("", "");
        JoinMeModule.encryptedStrings[constants[9]] = JoinMeModule.decryptBlank("", "");
        JoinMeModule.encryptedStrings[constants[10]] = JoinMeModule.decryptDes("", "");
    }

    /**
     * Builds twelve integers from string lengths and arithmetic expressions; constants[1] to
     * constants[3] are one, two and three, used as array sizes, split field indices and the cipher
     * mode.
     */
    private static void initConstants() {
        constants = new int[12];
        JoinMeModule.constants[0] = (8 ^ 0x1B ^ (0x1C ^ 0x10)) & (0 + 82 - -55 + 52 ^ 79 + 18 - -33 + 32 ^ -" ".length());
        JoinMeModule.constants[1] = " ".length();
        JoinMeModule.constants[2] = "  ".length();
        JoinMeModule.constants[3] = "   ".length();
        JoinMeModule.constants[4] = 0x35 ^ 0x31;
        JoinMeModule.constants[5] = 0x2A ^ 0x33 ^ (0x3C ^ 0x20);
        JoinMeModule.constants[6] = 84 + 102 - 60 + 5 ^ 89 + 74 - 71 + 47;
        JoinMeModule.constants[7] = 0xAC ^ 0xAA;
        JoinMeModule.constants[8] = 0x55 ^ 0x52;
        JoinMeModule.constants[9] = 141 + 0 - 66 + 110 ^ 133 + 130 - 171 + 84;
        JoinMeModule.constants[10] = 0xB4 ^ 0xBC ^ "  ".length();
        JoinMeModule.constants[11] = 191 + 34 - 109 + 86 ^ 67 + 88 - 154 + 192;
    }

    /**
     * Delegates to slot 9, whose target comes from a link spec rather than from a direct read of
     * the instance field.
     */
    public static JoinMeModule getInstance() {
        return JoinMeModule.currentInstance();
    }

    @Override
    public void unload() {
        // The superclass unload runs before null is passed through slot 10, which shares
        // voidFromJoinMeType with prepare but links separately.
        super.unload();
        JoinMeModule.setInstance(null);
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decryptXor(String string, String string2) {
        // The decoded bytes become a string before the XOR, so the key is applied per char, not
        // per byte. Example: the char 'a' (97) XORed with the key char 'x' (120) gives char 25;
        // with the key "xy", the text "abc" pairs a with x, b with y and c with x again.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = constants[0];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = constants[0];
        while (n3 < n2) {
            char c2 = cArray2[n3];
            // The modulo wraps the key index, so a key shorter than the text repeats from its
            // first char.
            stringBuilder.append((char) (c2 ^ cArray[n % cArray.length]));
            ++n;
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    private static ServerSetting findServerSetting(ServerSettingAdapter serverSettingAdapter, Finder finder) {
        // Slot 0 pattern, shared by every forwarder below: read the cached cell, link it on first
        // use by running the bootstrap with the expected type, then invoke the cached site's
        // target. invokeExact demands an exact type match, hence the cast on the result.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Two threads may link at the same time; keep's compareAndSet keeps whichever
                // result was stored first, and both threads continue with that stored cell.
                linkage = Linkage.keep(0, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.findServerSettingType()), null);
            } catch (LinkageError linkageError) {
                // A link failure is cached as well, so every later call rethrows the same error
                // from get instead of linking again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linkage.get()).getTarget().invokeExact(serverSettingAdapter, finder);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked ones included, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to this class's static bootstrap method. Every other slot calls
     * this first, so a failure here is cached and shows up in all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(JoinMeModule.class, "", JoinMeModule.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Checked lookup exceptions become LinkageErrors through failure, so a single
                // error type can be stored and rethrown.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType) returning CallSite; the array
     * size constants[3] is three.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Linkage.site compares the linked target's type with this one, so a spec resolving to any
     * other signature fails at link time.
     */
    private static MethodType findServerSettingType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[0] = ServerSettingAdapter.class;
        classArray[1] = Finder.class;
        return MethodType.methodType(ServerSetting.class, classArray);
    }

    /**
     * Slot 2 uses the same pattern to map an AdapterHandler to its ServerSettingAdapter through
     * the linked target.
     */
    private static ServerSettingAdapter getAdapter(AdapterHandler adapterHandler) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.getAdapterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (ServerSettingAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The array size constants[1] is one, for the single AdapterHandler parameter.
     */
    private static MethodType getAdapterType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[0] = AdapterHandler.class;
        return MethodType.methodType(ServerSettingAdapter.class, classArray);
    }

    /**
     * Slot 3 uses the same pattern to map a CloudBasedCore to an AdapterHandler.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.getAdapterHandlerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getAdapterHandlerType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[0] = CloudBasedCore.class;
        return MethodType.methodType(AdapterHandler.class, classArray);
    }

    /**
     * Slot 4 uses the same pattern with no arguments; the linked target supplies the
     * CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] classArray = new Class[constants[0]];
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    /**
     * Slot 5 builds, from the two strings it is given, the Finder that getServerSetting passes to
     * slot 0.
     */
    private static Finder findFinder(String string, String string2) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.findFinderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(string, string2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType findFinderType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[0] = String.class;
        classArray[1] = String.class;
        return MethodType.methodType(Finder.class, classArray);
    }

    /**
     * Slot 6 is called from load with this module, before the commands are registered.
     */
    private static void prepare(JoinMeModule joinMeModule) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.voidFromJoinMeType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(joinMeModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 6 and 10; an equal type does not mean a shared link, because each slot has
     * its own cell.
     */
    private static MethodType voidFromJoinMeType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[0] = JoinMeModule.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Slot 7 takes the module and a command and returns nothing.
     */
    private static void registerCommand(JoinMeModule joinMeModule, BaseCommand baseCommand) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(joinMeModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType registerCommandType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[0] = JoinMeModule.class;
        classArray[1] = BaseCommand.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Slot 8 has the same shape as registerCommand but its own cell, so the two links are cached
     * separately.
     */
    private static void registerTokenCommand(JoinMeModule joinMeModule, BaseCommand baseCommand) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(joinMeModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9 takes no arguments and returns whatever module the linked target yields; getInstance
     * is its only caller here.
     */
    private static JoinMeModule currentInstance() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.getInstanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (JoinMeModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getInstanceType() {
        Class<?>[] classArray = new Class[constants[0]];
        return MethodType.methodType(JoinMeModule.class, classArray);
    }

    /**
     * Slot 10; unload calls it with null.
     */
    private static void setInstance(JoinMeModule joinMeModule) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(JoinMeModule.bootstrapHandle(), MethodHandles.lookup(), "", JoinMeModule.voidFromJoinMeType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(joinMeModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is remembered and rethrown.
    private static final class Linkage {
        /**
         * The linked object, either a CallSite or a MethodHandle, or null when error is set.
         */
        final Object value;
        /**
         * Eleven cells, slots 0 to 10, one per forwarder; a cell stays null until it is first
         * linked and is not replaced after the first successful compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Stores only if the cell is still null and returns whatever the cell holds, so a thread
         * that loses the race drops its own result and uses the winner's.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Rethrows the cached error on every call, so a failed slot fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with lookup, name and expected type, then checks that it
         * returned a CallSite whose target type equals the expected type at argument index 2.
         * Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first, then passes
         * its result through an identity handle for the class at argument index 2, which casts the
         * result to that class.
         */
        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps reflective exceptions to LinkageErrors: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException and NoSuchFieldException to their Error forms,
         * and anything else to IncompatibleClassChangeError. A cause that is already a
         * LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError object = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                object = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                object = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                object = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is set to the underlying cause when there is one, otherwise to the
            // exception itself, so the original stack trace is kept.
            object.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return object;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
