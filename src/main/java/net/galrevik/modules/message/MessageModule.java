/*
 * Manages messaging for this module: load registers a ReplyCommand and a MessageCommand, the
 * module keeps a map from one APIPlayer to another, and getServerSetting fetches a ServerSetting.
 * All calls to other classes go through private static helpers, one per cell of Linkage.cells. On
 * first use a helper links its call site by running bootstrap, which reads a descriptor from
 * callSiteDescriptors, and it caches the site or the linking error. The static tables must be
 * filled in the order of the static block, since the string and descriptor tables are sized and
 * indexed from intConstants.
 */
package net.galrevik.modules.message;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The overridden load, unload and reload methods, and the public getters, do their work through
 * the linked helpers below rather than calling the other classes directly.
 */
public class MessageModule extends Module {

    /**
     * Holds the integers used as every array size and index in this class. It must be filled
     * before any other static table is built.
     */
    private static int[] intConstants;
    /**
     * Holds the decoded strings, filled once at class init. Entries intConstants[0] and 1 are the
     * two finder arguments, entry 2 is the separator used to split descriptors, and the rest are
     * copied into callSiteDescriptors.
     */
    private static String[] encodedStrings;
    /**
     * Each slot holds one descriptor split by bootstrap. Part intConstants[0] names the owner
     * class and part 1 the member name. Part 2 is a method descriptor or a fieldTypes index, and
     * the length of part 3 selects the kind of member.
     */
    private static String[] callSiteDescriptors;
    /**
     * Holds the field types for getter and setter call sites, picked by the decimal index in part
     * 2 of a descriptor.
     */
    private static Class[] fieldTypes;

    static {
        // The order is required: the string decoders and both link tables read intConstants, and
        // initLinkTables copies entries out of encodedStrings.
        initIntConstants();
        initEncodedStrings();
        initLinkTables();
    }

    /**
     * A public static field. getInstance does not read it directly but takes its result from call
     * site 14.
     */
    public static MessageModule instance;

    @Override
    public void load() {
        // Runs five linked calls in sequence: one on this module, two that each receive a newly
        // built command, and two more on this module. Each helper links its call site only the
        // first time it runs.
        invokeLoad(this);
        invokeRegister(this, new ReplyCommand());
        invokeRegisterMessage(this, new MessageCommand());
        invokeStart(this);
        invokeStartAgain(this);
    }

    @Override
    public void unload() {
        // Call site 15 gets null as its single MessageModule argument, not this instance.
        invokeUnload(null);
    }

    @Override
    public void reload() {
        // Reads the map through call site 2, which takes a MessageModule and returns a HashMap,
        // then passes that map to call site 0.
        HashMap<APIPlayer, APIPlayer> lastMessages = readLastMessages(this);
        invokeReload(lastMessages);
    }

    /**
     * Maps one APIPlayer to another. The field is final, so the reference never changes, but its
     * entries can be added or removed.
     */
    public final HashMap<APIPlayer, APIPlayer> lastMessages = new HashMap<>();

    public static MessageModule getInstance() {
        // Cell 14 takes no arguments and returns a MessageModule.
        MessageModule module = MessageModule.getInstanceLink();
        return module;
    }

    public HashMap<APIPlayer, APIPlayer> getLastMessages() {
        // Uses cell 13, which has the same (MessageModule)HashMap type as cell 2 in reload but is
        // linked and cached separately.
        return getLastMessagesValue(this);
    }

    public ServerSetting getServerSetting() {
        // The nested calls run from the inside out: first the core from cell 11, then its
        // AdapterHandler from cell 10, then the ServerSettingAdapter from cell 9.
        ServerSettingAdapter adapter = getServerSettingAdapter(getAdapterHandler(getCloudBasedCore()));
        // Builds the finder from decoded strings 0 and 1, which are never copied into the
        // descriptor table.
        Finder finder = MessageModule.findSettingFinder(encodedStrings[intConstants[0]], encodedStrings[intConstants[1]]);
        // Cell 8 runs the lookup with the adapter and the finder and returns the ServerSetting.
        ServerSetting serverSetting = getServerSettingValue(adapter, finder);
        return serverSetting;
    }

    /*
     * Resolves a call site from the descriptor table. The length of the fourth descriptor part
     * selects the kind: up to 2 is a method (2 virtual, otherwise static), 3 to 5 a getter,
     * static getter or setter, anything else a static setter.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callSiteIndex, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The callSiteIndex argument is parsed as a decimal slot number, and that slot's
            // descriptor is split on decoded string 2.
            String[] parts = callSiteDescriptors[Integer.parseInt(callSiteIndex)].split(encodedStrings[intConstants[2]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of this part matters, never its characters.
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // The method descriptor is resolved with this class's loader, so that the class
                // names in it resolve through the same loader that loaded this class.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[intConstants[2]],
                        MessageModule.class.getClassLoader());
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For field kinds, part 2 is read as a decimal index into fieldTypes, not as a
                // descriptor.
                Class fieldType = fieldTypes[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target once, so the cached site in Linkage always calls
            // the same member.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and null is returned instead. Linkage.site then rejects the
            // null because it is not a CallSite, and reports it as a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initLinkTables() {
        // The slots are filled in a scrambled order, and a slot's index is the number that
        // bootstrap parses as callSiteIndex. The entries come from encodedStrings 3 to 14, so
        // decoded strings 0, 1 and 2 are kept for other uses.
        callSiteDescriptors = new String[intConstants[6]];
        callSiteDescriptors[intConstants[7]] = encodedStrings[intConstants[3]];
        callSiteDescriptors[intConstants[8]] = encodedStrings[intConstants[4]];
        callSiteDescriptors[intConstants[9]] = encodedStrings[intConstants[5]];
        callSiteDescriptors[intConstants[0]] = encodedStrings[intConstants[8]];
        callSiteDescriptors[intConstants[2]] = encodedStrings[intConstants[10]];
        callSiteDescriptors[intConstants[10]] = encodedStrings[intConstants[9]];
        callSiteDescriptors[intConstants[3]] = encodedStrings[intConstants[11]];
        callSiteDescriptors[intConstants[1]] = encodedStrings[intConstants[12]];
        callSiteDescriptors[intConstants[11]] = encodedStrings[intConstants[7]];
        callSiteDescriptors[intConstants[4]] = encodedStrings[intConstants[6]];
        callSiteDescriptors[intConstants[12]] = encodedStrings[intConstants[13]];
        callSiteDescriptors[intConstants[5]] = encodedStrings[intConstants[14]];
        // The size intConstants[2] is the length of a two-space string, so 2. This covers entry
        // intConstants[0] (HashMap) and entry 1 (MessageModule).
        fieldTypes = new Class[intConstants[2]];
        fieldTypes[intConstants[0]] = HashMap.class;
        fieldTypes[intConstants[1]] = MessageModule.class;
    }

    private static void initIntConstants() {
        // The size 16 must match the highest index read, 15. Entries 1 to 3 are lengths of strings
        // of one to three spaces, so 1, 2 and 3. The other entries come from constant expressions,
        // and every table lookup in this class relies on them.
        intConstants = new int[16];
        intConstants[0] = (0xCF ^ 0x88 ^ (0xBC ^ 0xC0)) & (117 + 137 - 143 + 29 ^ 79 + 19 - -49 + 36 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xBC ^ 0xB8;
        intConstants[5] = 0x34 ^ 0x31;
        intConstants[6] = 0xAD ^ 0xA1;
        intConstants[7] = 0xB5 ^ 0xBE;
        intConstants[8] = 0xC5 ^ 0xC3;
        intConstants[9] = 0xB3 ^ 0x9D ^ (0x30 ^ 0x16);
        intConstants[10] = 0x7D ^ 0x7A;
        intConstants[11] = 0x11 ^ 0x18;
        intConstants[12] = 0x49 ^ 0x3D ^ (0xF2 ^ 0x8C);
        intConstants[13] = 0x3A ^ 0x37;
        intConstants[14] = "   ".length() ^ (0x30 ^ 0x3D);
        intConstants[15] = 0x98 ^ 0x97;
    }

    private static void initEncodedStrings() {
        // The array is sized by intConstants[15], and each entry is filled by one of the three
        // decoders. A decoder that fails leaves null in its slot, and a null descriptor would make
        // bootstrap fail for the call site that uses it.
        encodedStrings = new String[intConstants[15]];
        encodedStrings[intConstants[0]] = decryptDes("", "");
        encodedStrings[intConstants[1]] = decryptDes("", "");
        encodedStrings[intConstants[2]] = decryptDes("", "");
        encodedStrings[intConstants[3]] = decryptXor("", "");
        encodedStrings[intConstants[4]] = decryptDesKey("", "");
        encodedStrings[intConstants[5]] = decryptXor("", "");
        encodedStrings[intConstants[8]] = decryptDesKey("", "");
        encodedStrings[intConstants[10]] = decryptDes("", "");
        encodedStrings[intConstants[9]] = decryptXor("", "");
        encodedStrings[intConstants[11]] = decryptDes("", "");
        encodedStrings[intConstants[12]] = decryptXor("", "");
        encodedStrings[intConstants[7]] = decryptDes("", "");
        encodedStrings[intConstants[6]] = decryptXor("", "");
        encodedStrings[intConstants[13]] = decryptDes("", "");
        encodedStrings[intConstants[14]] = decryptXor("", "");
    }

    private static String decryptDesKey(String encoded, String key) {
        String string = encoded;
        try {
            // The key text is hashed, and the first intConstants[9] bytes of the digest become the
            // DES key.
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Cipher.DECRYPT_MODE is 2 and intConstants[2] is 2, so the cipher decrypts. The input
            // is Base64-decoded before doFinal and the plaintext is read as UTF-8.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any exception is printed and null is returned, so a failed entry shows up later as a
            // null string.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        String string = encoded;
        try {
            // Unlike decryptDesKey, this uses the whole digest as key material, with the algorithm
            // names given in its own literals.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Uses the same decrypt mode and the same Base64 and UTF-8 handling as decryptDesKey.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encoded, String key) {
        // The input is Base64-decoded and the bytes are read as UTF-8 before the XOR, so the XOR
        // works on chars, not on raw bytes.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key must be non-empty, since the position is taken modulo its length. With a
        // two-char key, consecutive chars alternate between the two key chars.
        int n = intConstants[0];
        for (final char c : decoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static void invokeReload(HashMap hashMap) {
        // Linking runs at most once per cell. A LinkageError from linking is cached in place of
        // the site, so later calls rethrow it without trying again. invokeExact needs the target
        // type to be exactly (HashMap)void, which Linkage.site checks when linking.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReload()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(hashMap);
        } catch (Throwable thrown) {
            // The Throwable is rethrown unchanged and without wrapping, checked exceptions
            // included.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the MethodHandle for bootstrap itself, not a call site. Every other helper
        // asks for it before linking.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(MessageModule.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError, so that it can be
                // cached and rethrown the same way as linking errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType typeBootstrap() {
        // Matches bootstrap's parameters, (Lookup, String, MethodType) returning CallSite.
        // findStatic needs this exact type to locate it.
        Class<?>[] c = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, c);
    }

    private static MethodType typeReload() {
        Class<?>[] c = {HashMap.class};
        return MethodType.methodType(Void.TYPE, c);
    }

    private static HashMap readLastMessages(MessageModule messageModule) {
        // Cell 2 serves reload only. getLastMessages uses cell 13.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLastMessagesGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeLastMessagesGetter() {
        // Used by cells 2 and 13: one MessageModule argument and a HashMap result.
        Class<?>[] c = {MessageModule.class};
        return MethodType.methodType(HashMap.class, c);
    }

    private static void invokeLoad(MessageModule messageModule) {
        // Cell 3 is the first of the five calls in load.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeVoidModule() {
        // Shared by cells 3, 6, 7 and 15, which all take a single MessageModule and return
        // nothing.
        Class<?>[] c = {MessageModule.class};
        return MethodType.methodType(Void.TYPE, c);
    }

    private static void invokeRegister(MessageModule messageModule, BaseCommand baseCommand) {
        // Cell 4 receives the ReplyCommand from load.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModuleCommand()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule, baseCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeVoidModuleCommand() {
        Class<?>[] c = {MessageModule.class, BaseCommand.class};
        return MethodType.methodType(Void.TYPE, c);
    }

    private static void invokeRegisterMessage(MessageModule messageModule, BaseCommand baseCommand) {
        // Has the same type as cell 4 but its own cell, so it can link to a different target. It
        // receives the MessageCommand.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModuleCommand()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule, baseCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void invokeStart(MessageModule messageModule) {
        // Cell 6 runs fourth in load.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void invokeStartAgain(MessageModule messageModule) {
        // Cell 7 runs last in load, after cell 6, with the same argument.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ServerSetting getServerSettingValue(ServerSettingAdapter serverSettingAdapter, Finder finder) {
        // Cell 8 is the final step of getServerSetting.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeServerSetting()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact(serverSettingAdapter, finder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeServerSetting() {
        Class<?>[] c = {ServerSettingAdapter.class, Finder.class};
        return MethodType.methodType(ServerSetting.class, c);
    }

    private static ServerSettingAdapter getServerSettingAdapter(AdapterHandler adapterHandler) {
        // Cell 9 turns the AdapterHandler into the ServerSettingAdapter.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeServerSettingAdapter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ServerSettingAdapter) ((CallSite) linked.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeServerSettingAdapter() {
        Class<?>[] c = {AdapterHandler.class};
        return MethodType.methodType(ServerSettingAdapter.class, c);
    }

    private static AdapterHandler getAdapterHandler(CloudBasedCore cloudBasedCore) {
        // Cell 10 takes the core returned by cell 11.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAdapterHandler()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeAdapterHandler() {
        Class<?>[] c = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, c);
    }

    private static CloudBasedCore getCloudBasedCore() {
        // Cell 11 takes no arguments, so its target type is ()CloudBasedCore.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCloudBasedCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCloudBasedCore() {
        Class<?>[] c = {};
        return MethodType.methodType(CloudBasedCore.class, c);
    }

    private static Finder findSettingFinder(String first, String second) {
        // Cell 12 builds the Finder from two strings, in the order they are given.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFinder()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeFinder() {
        Class<?>[] c = {String.class, String.class};
        return MethodType.methodType(Finder.class, c);
    }

    private static HashMap getLastMessagesValue(MessageModule messageModule) {
        // Cell 13 is the source of the value returned by getLastMessages.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLastMessagesGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageModule getInstanceLink() {
        // Cell 14 takes no arguments and returns a MessageModule.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInstance()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (MessageModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeInstance() {
        Class<?>[] c = {};
        return MethodType.methodType(MessageModule.class, c);
    }

    private static void invokeUnload(MessageModule messageModule) {
        // Cell 15 is used only by unload.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site, or the error its linking failed with.
    private static final class Linkage {
        /**
         * One slot for each of the 16 helpers, cells 0 to 15, each written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            // The size must cover the highest cell used, 15.
            cells = new AtomicReferenceArray<Linkage>(16);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell. If two threads link at the same time,
            // the first stored result wins, and the read after it gives both threads that same
            // result.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every call, so a cell that failed to link never
            // runs its target.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the name and the expected MethodType, in that
                // order, so arguments[2] is the type checked below.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Compares the linked target's type with the expected type. A mismatch would
                // otherwise surface later as a failed invokeExact.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including the ones thrown just above, pass through as they are. Any
                // other Throwable is wrapped in a BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap method with fewer than two parameters or whose first
                // parameter is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle for the class in
                // arguments[2], which casts it to that class.
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception type picks the
            // error, with IncompatibleClassChangeError as the fallback.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The cause is kept. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws the given Throwable unchecked through the generic cast. It never returns, and the
         * declared RuntimeException lets callers write "throw Linkage.pass(...)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }

    }

}
