/*
 * Waits on a PrivateServer through the WaitUntilFinish base class, sending its check, timeout and
 * result callbacks and its helper calls through lazily linked method-handle call sites rather than
 * direct calls. A static initializer fills a table of int constants, then a string table, then a
 * table of call-site specs, and every later index into these tables comes from the int table. Each
 * private static wrapper links its call site on first use through bootstrap, which splits a spec
 * into class, member name, kind and type and resolves a MethodHandle. Linked sites, and any
 * linkage failure, are cached per slot in CallSiteLinkage.cells, so later calls reuse the first
 * outcome.
 */
package net.galrevik.games.privateserver.utils;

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

import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.utils.bukkit.WaitUntilFinish;

/**
 * Base-class callbacks arrive as Object and are cast to PrivateServer, so a non-PrivateServer
 * argument fails with ClassCastException before any call site is touched.
 */
public class PrivateServerSetupWaiter extends WaitUntilFinish {
    /**
     * Field types for getter and setter specs, indexed by the number stored in a spec's type slot;
     * it is allocated only after bootstrapSpecs is filled.
     */
    private static Class[] classCache;
    /**
     * Text table filled by initStrings; it holds the timeout message, the spec separator and the
     * raw specs copied into bootstrapSpecs.
     */
    private static String[] strings;
    /**
     * Call-site specs indexed by the numeric name that bootstrap parses; each entry is one string
     * that splits into class, member, type and kind fields.
     */
    private static String[] bootstrapSpecs;
    /**
     * Every array size and index in the class is read from here, so it must be filled before any
     * other static table.
     */
    private static int[] intConstants;

    static {
        // The order matters: initStrings indexes through intConstants, and initBootstrapSpecs
        // copies entries out of strings, so swapping any two of these calls would read null or
        // unset slots.
        initIntConstants();
        initStrings();
        initBootstrapSpecs();
    }

    public PrivateServerSetupWaiter(PrivateServer privateServer, long callTime) {
        // The superclass receives the server and call time before this class's own call site runs.
        super(privateServer, callTime);
        PrivateServerSetupWaiter privateServerSetupWaiter = this;
        // Passes this waiter and intConstants[0] to the target linked in cell intConstants[2]; the
        // WaitUntilFinish that target returns is discarded.
        bindWaiter(privateServerSetupWaiter, intConstants[0]);
    }

    @Override
    public boolean check(Object object) {
        // Runs through the call site in cell intConstants[11], whose type takes this waiter and
        // the server and returns boolean; the call does not go to the overload below directly.
        return PrivateServerSetupWaiter.checkServer(this, (PrivateServer) object);
    }

    @Override
    public void timeOut(Object object) {
        PrivateServerSetupWaiter privateServerSetupWaiter = this;
        // Goes through the call site in cell intConstants[4], typed (waiter, server) to void.
        PrivateServerSetupWaiter.notifyTimeOut(privateServerSetupWaiter, (PrivateServer) object);
    }

    @Override
    public void result(Object object) {
        PrivateServerSetupWaiter privateServerSetupWaiter = this;
        // Goes through the call site in cell intConstants[8]; it reuses the (waiter, server) to
        // void type that the timeout path also builds.
        PrivateServerSetupWaiter.notifyResult(privateServerSetupWaiter, (PrivateServer) object);
    }

    /**
     * The result depends only on whether the active game's server lookup returns non-null; the
     * privateServer argument is not read.
     */
    public boolean check(PrivateServer privateServer) {
        int n2;
        // getActiveGame and getServer are both linked call sites, so this line can throw a cached
        // LinkageError if either failed to link.
        if (PrivateServerSetupWaiter.getServer(PrivateServerSetupWaiter.getActiveGame()) != null) {
            // intConstants[1] is the length of a one-space string, so its low bit is set and the
            // method returns true when a server is found.
            n2 = intConstants[1];
        } else {
            n2 = intConstants[2];
        }
        // Only the low bit of the chosen constant decides the boolean.
        return (n2 & 1) != 0;
    }

    public void timeOut(PrivateServer privateServer) {
        // Sends the string stored at index intConstants[2] through the call site typed (String) to
        // void; the server argument is not used.
        PrivateServerSetupWaiter.sendMessage(strings[intConstants[2]]);
    }

    public void result(PrivateServer privateServer) {
        // The core is fetched now, on the calling thread, while the game is looked up only when
        // the runnable runs.
        CloudBasedCore cloudBasedCore2 = PrivateServerSetupWaiter.getCore();
        // getGame runs inside the lambda, so the game passed to finishGame is the one current when
        // the core runs the task, not when result was called.
        Runnable runnable = () -> finishGame(PrivateServerSetupWaiter.getGame());

        // The linked target receives the core and the task; when the task runs depends on that
        // target.
        PrivateServerSetupWaiter.runOnCore(cloudBasedCore2, runnable);
    }

    private static void initIntConstants() {
        // Fourteen slots; each is written once below and never changed afterwards.
        intConstants = new int[14];
        PrivateServerSetupWaiter.intConstants[0] = 0xd ^ 2;
        // Lengths of one-, two- and three-space strings give 1, 2 and 3 for slots 1, 4 and 3,
        // which bootstrap and the type builders use as array indices.
        PrivateServerSetupWaiter.intConstants[1] = " ".length();
        PrivateServerSetupWaiter.intConstants[2] = (0x90 ^ 0x9d ^ (0xe4 ^ 0xaa)) & (29 + 129 - 46 + 118 ^ 108 + 51 - 55 + 61 ^ -" ".length());
        PrivateServerSetupWaiter.intConstants[3] = "   ".length();
        PrivateServerSetupWaiter.intConstants[4] = "  ".length();
        PrivateServerSetupWaiter.intConstants[5] = 0xae ^ 0xaa;
        PrivateServerSetupWaiter.intConstants[6] = 0x23 ^ 0x2b ^ (0x64 ^ 0x69);
        PrivateServerSetupWaiter.intConstants[7] = 0x17 ^ 0x1d;
        PrivateServerSetupWaiter.intConstants[8] = 0x75 ^ 0x1e ^ (4 ^ 0x68);
        PrivateServerSetupWaiter.intConstants[9] = 33 + 16 - -16 + 84 ^ 101 + 30 - 127 + 143;
        PrivateServerSetupWaiter.intConstants[10] = 0x14 ^ 0x39 ^ (0x12 ^ 0x37);
        PrivateServerSetupWaiter.intConstants[11] = 0xa9 ^ 0x98 ^ (0x1f ^ 0x27);
        PrivateServerSetupWaiter.intConstants[12] = 0x5c ^ 0x51 ^ (0x4a ^ 0x4c);
        PrivateServerSetupWaiter.intConstants[13] = 0x34 ^ 0x79 ^ (0xec ^ 0xad);
    }

    private static void initBootstrapSpecs() {
        // The spec table's size comes from intConstants[7], and each spec below is copied from a
        // string slot that initStrings has already filled.
        bootstrapSpecs = new String[intConstants[7]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[4]] = strings[intConstants[4]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[8]] = strings[intConstants[3]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[9]] = strings[intConstants[5]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[6]] = strings[intConstants[6]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[5]] = strings[intConstants[9]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[1]] = strings[intConstants[8]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[10]] = strings[intConstants[10]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[2]] = strings[intConstants[11]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[3]] = strings[intConstants[7]];
        PrivateServerSetupWaiter.bootstrapSpecs[intConstants[11]] = strings[intConstants[12]];
        // Allocated after the specs are copied; bootstrap reads it only for getter and setter
        // specs.
        classCache = new Class[intConstants[2]];
    }

    private static void initStrings() {
        // Sized by intConstants[13]; slots not assigned below stay null.
        strings = new String[intConstants[13]];

        // Each slot is decoded by one of three routines; a routine that fails prints its stack
        // trace and leaves the slot null, which a later lookup through that slot would then hit.
        PrivateServerSetupWaiter.strings[intConstants[2]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[1]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[4]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[3]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[5]] = PrivateServerSetupWaiter.decryptWithKey("", "");
        PrivateServerSetupWaiter.strings[intConstants[6]] = PrivateServerSetupWaiter.decryptWithKey("", "");
        PrivateServerSetupWaiter.strings[intConstants[9]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[8]] = PrivateServerSetupWaiter.decryptWithKey("", "");
        PrivateServerSetupWaiter.strings[intConstants[10]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[11]] = PrivateServerSetupWaiter.decryptDes("", "");
        PrivateServerSetupWaiter.strings[intConstants[7]] = PrivateServerSetupWaiter.decodeXor("", "");
        PrivateServerSetupWaiter.strings[intConstants[12]] = PrivateServerSetupWaiter.decryptDes("", "");
    }

    /**
     * Hashes the key text with the named digest, uses the whole digest as a secret key, and
     * decrypts the Base64 input as UTF-8 text.
     */
    private static String decryptWithKey(String string, String string2) {
        Cipher cipher2;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            cipher2 = Cipher.getInstance("");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher2.init(intConstants[4], secretKeySpec);
            return new String(cipher2.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXor(String string, String string2) {
        // The input is decoded to text first, so the XOR works on chars, not raw bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        // Key position and input position both start at intConstants[2] and step together, so the
        // key index wraps by modulo while the input index reaches the end.
        int n2 = intConstants[2];
        char[] cArray2 = string.toCharArray();
        int n3 = cArray2.length;
        int n4 = intConstants[2];
        while (n4 < n3) {
            char c2 = cArray2[n4];
            // An empty key makes the modulo divide by zero and throws ArithmeticException for any
            // non-empty input.
            stringBuilder.append((char) (c2 ^ cArray[n2 % cArray.length]));
            ++n2;
            ++n4;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Like decryptWithKey, but the digest is cut down to intConstants[10] bytes and the cipher is
     * DES.
     */
    private static String decryptDes(String string, String string2) {
        Cipher cipher2;
        try {
            // Arrays.copyOf truncates the digest, or pads it with zero bytes if it is shorter, to
            // the length DES key material needs here.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            cipher2 = Cipher.getInstance("DES");
            cipher2.init(intConstants[4], secretKeySpec);
            return new String(cipher2.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from an encoded "class, name, descriptor, kind" spec
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is a decimal index into bootstrapSpecs; a non-numeric name throws
            // NumberFormatException, which the catch below turns into a null result.
            String[] stringArray = bootstrapSpecs[Integer.parseInt(string)].split(strings[intConstants[1]]);
            // Field 0 of the spec is a class name, loaded through Class.forName.
            Class<?> clazz = Class.forName(stringArray[intConstants[2]]);
            String string2 = stringArray[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of field 3, not its content, selects the kind of member handle.
            int n2 = stringArray[intConstants[3]].length();
            // Lengths up to two mean a method, and field 2 is then a method descriptor resolved
            // with this class's loader.
            if (n2 <= intConstants[4]) {
                MethodType methodType2 = MethodType.fromMethodDescriptorString(stringArray[intConstants[4]], PrivateServerSetupWaiter.class.getClassLoader());
                // Length exactly two gives a virtual method handle, so the receiver becomes the
                // first argument; shorter gives a static method.
                if (n2 == intConstants[4]) {
                    methodHandle = lookup.findVirtual(clazz, string2, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, string2, methodType2);
                }
            } else {
                // For field access, field 2 holds a classCache index naming the field's type
                // instead of a descriptor.
                Class<?> clazz2 = classCache[Integer.parseInt(stringArray[intConstants[4]])];
                // Lengths three, intConstants[5] and intConstants[6] give instance getter, static
                // getter and instance setter; any other length gives a static setter.
                if (n2 == intConstants[3]) {
                    methodHandle = lookup.findGetter(clazz, string2, clazz2);
                } else if (n2 == intConstants[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, string2, clazz2);
                } else if (n2 == intConstants[6]) {
                    methodHandle = lookup.findSetter(clazz, string2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, string2, clazz2);
                }
            }
            // A ConstantCallSite never changes target, so the first resolution is final for that
            // site.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Returning null here makes CallSiteLinkage.site reject the result with
            // ClassCastException, which is then wrapped in BootstrapMethodError and cached as that
            // site's failure.
            return null;
        }
    }

    /**
     * Every wrapper below follows this pattern: read its cell, link on first use, cache the site
     * or the LinkageError, then call the target with invokeExact.
     */
    private static WaitUntilFinish bindWaiter(PrivateServerSetupWaiter waiter, int count) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[2]);
        if (callSiteLinkage == null) {
            try {
                // Arguments reach bootstrap as lookup, name and type; site checks that the linked
                // target's type equals the type built here, which invokeExact requires.
                callSiteLinkage = CallSiteLinkage.keep(intConstants[2], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.bindWaiterType()), null);
            } catch (LinkageError linkageError) {
                // The failure is stored instead of thrown, so this call and every later one
                // rethrow the same error from get.
                callSiteLinkage = CallSiteLinkage.keep(intConstants[2], null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static types to match the target type exactly, so the
            // parameter types and the WaitUntilFinish cast must stay in step with bindWaiterType.
            return (WaitUntilFinish) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(waiter, count);
        } catch (Throwable throwable) {
            // Checked throwables from the target escape unwrapped through pass; the throw keyword
            // only tells the compiler this path ends.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Caches in cell intConstants[1] a handle to the static bootstrap method of this class, found
     * by name and the (Lookup, String, MethodType) to CallSite type.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[1]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[1], MethodHandles.lookup().findStatic(PrivateServerSetupWaiter.class, "", PrivateServerSetupWaiter.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective lookup failures are first turned into matching LinkageErrors so that
                // they can be stored in the same cell type.
                callSiteLinkage = CallSiteLinkage.keep(intConstants[1], null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[1], null, linkageError);
            }
        }
        // Throws the cached error on every call if the first lookup failed.
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Three slots, indices 0 to 2, matching the bootstrap signature.
        Class<?>[] classArray = new Class[intConstants[3]];
        classArray[intConstants[2]] = MethodHandles.Lookup.class;
        classArray[intConstants[1]] = String.class;
        classArray[intConstants[4]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType bindWaiterType() {
        // Two parameters: the waiter as the receiver, then a primitive int.
        Class<?>[] classArray = new Class[intConstants[4]];
        classArray[intConstants[2]] = PrivateServerSetupWaiter.class;
        classArray[intConstants[1]] = Integer.TYPE;
        return MethodType.methodType(WaitUntilFinish.class, classArray);
    }

    private static void notifyTimeOut(PrivateServerSetupWaiter waiter, PrivateServer privateServer) {
        // Cell intConstants[4] is this wrapper's own slot; slot numbers must not collide, because
        // compareAndSet keeps the first value stored in a cell.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[4]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[4], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.notifyTimeOutType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[4], null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(waiter, privateServer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType notifyTimeOutType() {
        Class<?>[] classArray = new Class[intConstants[4]];
        classArray[intConstants[2]] = PrivateServerSetupWaiter.class;
        classArray[intConstants[1]] = PrivateServer.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static void runOnCore(CloudBasedCore cloudBasedCore, Runnable runnable) {
        // Cell intConstants[3]; the lookup passed on is this class's own, so bootstrap resolves
        // members with this class's access rights.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[3]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[3], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.runOnCoreType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[3], null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType runOnCoreType() {
        Class<?>[] classArray = new Class[intConstants[4]];
        classArray[intConstants[2]] = CloudBasedCore.class;
        classArray[intConstants[1]] = Runnable.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static CloudBasedCore getCore() {
        // Cell intConstants[5]; the empty parameter array from getCoreType makes the target take
        // no arguments.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[5]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[5], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.getCoreType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[5], null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        // intConstants[2] sizes an empty parameter list here, consistent with invokeExact being
        // called with no arguments.
        Class<?>[] classArray = new Class[intConstants[2]];
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    private static void finishGame(PrivateServerGame privateServerGame) {
        // Cell intConstants[6]; runs when the core executes the runnable built in result.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[6]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[6], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.finishGameType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[6], null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(privateServerGame);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType finishGameType() {
        Class<?>[] classArray = new Class[intConstants[1]];
        classArray[intConstants[2]] = PrivateServerGame.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static PrivateServerGame getGame() {
        // Cell intConstants[9]; shares the no-argument type built by getGameType with
        // getActiveGame, which uses another cell.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[9]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[9], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.getGameType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[9], null, linkageError);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getGameType() {
        Class<?>[] classArray = new Class[intConstants[2]];
        return MethodType.methodType(PrivateServerGame.class, classArray);
    }

    private static void notifyResult(PrivateServerSetupWaiter waiter, PrivateServer privateServer) {
        // Cell intConstants[8]; the type is built by notifyTimeOutType because both sites share
        // the (waiter, server) to void shape.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[8]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[8], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.notifyTimeOutType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[8], null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(waiter, privateServer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static void sendMessage(String string) {
        // Cell intConstants[10]; the message text is passed on unchanged.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[10]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[10], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.sendMessageType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[10], null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(string);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] classArray = new Class[intConstants[1]];
        classArray[intConstants[2]] = String.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static boolean checkServer(PrivateServerSetupWaiter waiter, PrivateServer privateServer) {
        // Cell intConstants[11]; the boolean cast must stay primitive to match the Boolean.TYPE
        // return type for invokeExact.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[11]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[11], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.checkServerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[11], null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(waiter, privateServer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType checkServerType() {
        Class<?>[] classArray = new Class[intConstants[4]];
        classArray[intConstants[2]] = PrivateServerSetupWaiter.class;
        classArray[intConstants[1]] = PrivateServer.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static PrivateServer getServer(PrivateServerGame privateServerGame) {
        // Cell intConstants[7]; a null result here is what makes check report false.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[7]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[7], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.getServerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[7], null, linkageError);
            }
        }
        try {
            return (PrivateServer) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(privateServerGame);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getServerType() {
        Class<?>[] classArray = new Class[intConstants[1]];
        classArray[intConstants[2]] = PrivateServerGame.class;
        return MethodType.methodType(PrivateServer.class, classArray);
    }

    private static PrivateServerGame getActiveGame() {
        // Cell intConstants[12]; a separate cell from getGame, so the two can link to different
        // targets even though both have the same type.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(intConstants[12]);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[12], CallSiteLinkage.site(PrivateServerSetupWaiter.bootstrapHandle(), MethodHandles.lookup(), "", PrivateServerSetupWaiter.getGameType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(intConstants[12], null, linkageError);
            }
        }
        try {
            return (PrivateServerGame) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Lazily linked call sites, one cell per site, holding either the target or the linkage failure
    private static final class CallSiteLinkage {
        /**
         * Twelve slots; every cell index a wrapper uses must fall in this range.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(12);
        /**
         * Holds either a CallSite or a MethodHandle, depending on which wrapper stored it; callers
         * cast it to what they expect.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n2, Object object, LinkageError linkageError) {
            // If two threads link the same site at once, only the first entry is stored and both
            // return it, so they always share one result.
            CallSiteLinkage.cells.compareAndSet(n2, null, new CallSiteLinkage(object, linkageError));
            return CallSiteLinkage.cells.get(n2);
        }

        Object get() {
            if (this.error != null) {
                // A stored error is rethrown on every read, not only the first.
                throw this.error;
            }
            return this.value;
        }

        /**
         * objectArray carries lookup, name and type, so objectArray[2] is the expected MethodType
         * compared below.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejecting a type mismatch here keeps the later invokeExact from failing on every
                // call with a less specific error.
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
         * Calls a bootstrap handle whose first parameter is a Lookup and returns its result as a
         * value of the class passed in objectArray[2], not as a call site.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // A handle with fewer than two parameters, or without a Lookup first, is rejected
                // before it is invoked.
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

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as is, keeping the original error.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below replace it with a more
            // specific error, and the last one that matches wins.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original cause if there is one, otherwise the reflective exception
            // itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to the type variable is unchecked at run time, so a checked throwable
            // leaves here without a throws clause at the caller.
            throw (T) throwable;
        }
    }
}
