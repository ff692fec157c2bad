/*
 * Loads a cloud REST module that, when a REST server is available, registers eight controllers
 * with handlers taken from that server; otherwise it prints a message and disables itself. Almost
 * every outside call goes through a private static forwarder that, on first use, links a call site
 * through the bootstrap method and caches it in Linkage's array under the forwarder's own index.
 * The bootstrap reads link specs built at class initialisation from a string table, which in turn
 * depends on the integer constants. So the static initialiser must fill intConstants, then
 * stringTable, then linkSpecs and classTable before any forwarder runs.
 */
package net.galrevik.modules.rest;

import eu.thesimplecloud.module.rest.controller.ControllerHandler;
import eu.thesimplecloud.module.rest.controller.IController;
import eu.thesimplecloud.module.rest.javalin.RestServer;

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

import net.galrevik.modules.Module;
import net.galrevik.modules.rest.controller.chat.ChatController;
import net.galrevik.modules.rest.controller.language.LanguageController;
import net.galrevik.modules.rest.controller.permission.PermissionController;
import net.galrevik.modules.rest.controller.player.PlayerActionController;
import net.galrevik.modules.rest.controller.player.PlayerController;
import net.galrevik.modules.rest.controller.reports.ReportsController;
import net.galrevik.modules.rest.controller.statistics.ServerStatisticsController;
import net.galrevik.modules.rest.controller.status.StatusController;

/**
 * Module subclass whose load and unload hooks reach the server, handlers and module lifecycle only
 * through cached call sites.
 */
public class RestModule extends Module {

    /**
     * Small integers used as array indices, array sizes, split positions and the cipher mode; each
     * helper below reads them, so they must exist first.
     */
    private static int[] intConstants;
    /**
     * Link specs indexed by the numeric name a call site is bootstrapped with; each entry is split
     * into class name, member name, a kind marker and a descriptor or class index.
     */
    private static String[] linkSpecs;
    /**
     * Strings produced by the decrypt helpers; entry intConstants[0] is the message printed when
     * no server exists, and entry intConstants[1] is the separator for link specs.
     */
    private static String[] stringTable;
    /**
     * Field types for getter and setter lookups, selected by the index held in a link spec's
     * fourth part.
     */
    private static Class[] classTable;
    public static RestModule instance;

    static {
        // Order matters: initStringTable sizes and indexes its array with intConstants, and
        // initLinkSpecs copies from stringTable.
        initIntConstants();
        initStringTable();
        initLinkSpecs();
    }


    // Resolves a call site from a link spec; the length of the third part selects
    // a virtual, static, getter or setter lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is a decimal index into linkSpecs, and the spec is cut at the
            // separator string stored at stringTable[intConstants[1]].
            String[] split = linkSpecs[Integer.parseInt(s)].split(stringTable[intConstants[1]]);

            // The class is loaded by name; a missing class throws here and is caught below.
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name =  split[intConstants[1]];

            MethodHandle methodHandle = null;

            // Only the length of the third part matters, not its text: it picks which of six
            // lookups runs.
            int length = split[intConstants[2]].length();

            // intConstants[3] is 2 (the length of a two-space string), so lengths up to 2 mean a
            // method whose descriptor is the fourth part.
            if (length <= intConstants[3]){
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], RestModule.class.getClassLoader());

                // Length exactly 2 gives an instance method, so the handle takes the receiver as
                // its first argument; length 1 or 0 gives a static method. For example, a third
                // part "xy" yields findVirtual, "x" yields findStatic.
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn,name, methodDesc);
                }else{
                    methodHandle = lookup.findStatic(classIn,name, methodDesc);
                }
            }else{
                // Longer markers mean a field; here the fourth part is parsed as an index into
                // classTable rather than read as a descriptor.
                Class fieldType = classTable[Integer.parseInt(split[intConstants[3]])];

                // intConstants[2] is 3, so a three-character marker yields an instance getter; the
                // markers equal to intConstants[4] and intConstants[5] yield a static getter and
                // an instance setter, and any other length a static setter.
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn,name, fieldType);
                }else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn,name, fieldType);
                }else if (length == intConstants[5]){
                    methodHandle = lookup.findSetter(classIn,name, fieldType);
                }else{
                    methodHandle = lookup.findStaticSetter(classIn,name, fieldType);
                }
            }

            // A constant call site is built, so the handle found on the first link is kept for
            // good and never retargeted.
            return new ConstantCallSite(methodHandle);
        }catch (Exception ex) {
            // Every lookup failure ends up here and yields null; Linkage.site then rejects the
            // null as not being a CallSite, and the forwarder caches that error so later calls
            // fail the same way.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the object resolved through call-site cell 0 rather than the public instance field.
     */
    public static RestModule getInstance() {
        return resolveInstance();
    }

    /**
     * Ten slots; entries 1, 2 and 3 come from string lengths and so equal 1, 3 and 2, while the
     * rest come from XOR expressions.
     */
    private static void initIntConstants(){
        intConstants = new int[10];
        intConstants[0] = ((0xE ^ 0x44) & ~(0x4B ^ 1));
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0xBB ^ 0xBF;
        intConstants[5] = 0xA6 ^ 0xA3;
        intConstants[6] = 0x49 ^ 0x24 ^ (0x64 ^ 0xE);
        intConstants[7] = (31 + 121 - 72 + 71) ^ (130 + 57 - 64 + 22);
        intConstants[8] = (0x1C ^ 0x25) ^ (0x81 ^ 0xB0);
        intConstants[9] = 0x4B ^ 0x37 ^ (0xF2 ^ 0x87);
    }


    private static String decryptDes(String message, String key) {
        try {
            // The key is a message digest of the UTF-8 key bytes, cut or zero-padded by
            // Arrays.copyOf to intConstants[8] bytes before being used as a DES key.
            SecretKeySpec secret_key_spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher_des = Cipher.getInstance("DES");
            // Mode intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher runs in
            // decrypt mode.
            cipher_des.init(intConstants[3], secret_key_spec);

            // Input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(cipher_des.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e) {
            // Any failure is printed and null is returned, so the string-table slot filled from
            // this call holds null.
            e.printStackTrace();
            return null;
        }
    }
    private static String decryptXor(String message, String key) {
        // The message is first Base64-decoded and read as UTF-8 before the character-wise XOR.
        message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] secretKey = key.toCharArray();

        // j starts at intConstants[0] and rises by one per character, so the key is used
        // cyclically from that offset.
        int j = intConstants[0];

        char[] key2 = message.toCharArray();
        for(char c : key2) {
            // Each character is XORed with key[j mod key length]; with a three-character key, j =
            // 4 uses key character 1 and j = 5 uses key character 2.
            sb.append((char) ((int) c ^ secretKey[j % secretKey.length]));
            j++;
        }

        return sb.toString();
    }
    private static String decryptCipher(String message, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material without resizing.
            SecretKeySpec secret_key_spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher_des = Cipher.getInstance("");
            // Same decrypt mode as decryptDes; the Base64 handling and the null-on-failure
            // behaviour also match.
            cipher_des.init(intConstants[3], secret_key_spec);

            return new String(cipher_des.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Links the module first, and registers controllers only if a server exists; super.load runs
     * only on that success path.
     */
    @Override
    public void load() {
        // Runs before the server check, so this first linked call happens even when the module is
        // then disabled.
        initModule(this);
        if (getServer() == null) {

            // With no server, the message at stringTable[intConstants[0]] is printed and the
            // module disabled; the early return skips every registration and super.load.
            printMessage(stringTable[intConstants[0]]);
            disableModule(this);
            return;
        }

        // Java evaluates arguments left to right, so for each line the server getter runs, then
        // the handler getter on that server, then the new controller is built, and only then the
        // register call; a failure in any earlier step leaves that controller unregistered and
        // stops the remaining lines.
        registerPlayerController(getPlayerHandler(getPlayerServer()), new PlayerController());
        registerPlayerActionController(getPlayerActionHandler(getPlayerActionServer()), new PlayerActionController());
        registerServerStatisticsController(getServerStatisticsHandler(getServerStatisticsServer()), new ServerStatisticsController());
        registerChatController(getChatHandler(getChatServer()), new ChatController());
        registerReportsController(getReportsHandler(getReportsServer()), new ReportsController());
        registerPermissionController(getPermissionHandler(getPermissionServer()), new PermissionController());
        registerLanguageController(getLanguageHandler(getLanguageServer()), new LanguageController());
        registerStatusController(getStatusHandler(getStatusServer()), new StatusController());

        // Reached only after all eight registrations succeed.
        super.load();
    }

    private static void initStringTable(){
        // The table length comes from intConstants[9]; slots are filled out of index order, and
        // each slot holds whatever its helper returned, including null on failure.
        stringTable = new String[intConstants[9]];

        // Entries 0 and 1 must be set here because load reads entry 0 for its message and
        // bootstrap reads entry 1 as the separator.
        stringTable[intConstants[0]] = decryptCipher("", "");
        stringTable[intConstants[1]] = decryptCipher("", "");
        stringTable[intConstants[3]] = decryptXor("", "");
        stringTable[intConstants[2]] = decryptXor("", "");
        stringTable[intConstants[4]] = decryptXor("", "");
        stringTable[intConstants[5]] = decryptCipher("", "");
        stringTable[intConstants[7]] = decryptDes("", "");
        stringTable[intConstants[6]] = decryptXor("", "");
        stringTable[intConstants[8]] = decryptCipher("", "");
    }

    private static void initLinkSpecs(){
        // linkSpecs gets intConstants[6] slots; each slot is copied from a string-table entry, so
        // a null there gives a null spec and a failed bootstrap for that index.
        linkSpecs = new String[intConstants[6]];
        linkSpecs[intConstants[4]] = stringTable[intConstants[3]];
        linkSpecs[intConstants[0]] = stringTable[intConstants[2]];
        linkSpecs[intConstants[7]] = stringTable[intConstants[4]];
        linkSpecs[intConstants[3]] = stringTable[intConstants[5]];
        linkSpecs[intConstants[1]] = stringTable[intConstants[7]];
        linkSpecs[intConstants[5]] = stringTable[intConstants[6]];
        linkSpecs[intConstants[2]] = stringTable[intConstants[8]];

        // Two classes, RestModule at index 0 and RestServer at index 1; a field spec whose fourth
        // part parses to another number fails in bootstrap.
        classTable = new Class[intConstants[3]];
        classTable[intConstants[0]] = RestModule.class;
        classTable[intConstants[1]] = RestServer.class;
    }

    /**
     * Releases through call-site cell 30 before handing over to the superclass unload.
     */
    @Override
    public void unload() {
        releaseModule(null);
        super.unload();
    }




    private static RestModule resolveInstance() {
        // Cell 0 is this forwarder's slot; null means no thread has linked it yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The lookup passed to the bootstrap is this class's, so members are resolved with
                // RestModule's access rights.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", getInstanceType()), null);
            } catch (LinkageError error) {
                // A linkage error is stored instead of a site, so every later call rethrows the
                // same error without retrying.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly ()RestModule, which Linkage.site has
            // checked against getInstanceType.
            return (RestModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself rather than a call site; each other forwarder
        // fetches it through here.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method on this class with type (Lookup, String,
                // MethodType)CallSite, the shape of the bootstrap method.
                linkage = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(RestModule.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached like any other link failure.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Bootstrap signature; Linkage.site passes the lookup, a name and one of the type methods
     * below in this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = {
            MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, paramTypes);
    }

    /**
     * No parameters, returns RestModule; used only by resolveInstance.
     */
    private static MethodType getInstanceType() {
        Class<?>[] paramTypes = {
        };
        return MethodType.methodType(RestModule.class, paramTypes);
    }

    /**
     * Passes the module as the sole argument to the target linked in cell 2.
     */
    private static void initModule(RestModule thisarg) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by initModule, disableModule and releaseModule, whose targets all take a RestModule
     * and return nothing.
     */
    private static MethodType moduleVoidType() {
        Class<?>[] paramTypes = {
            RestModule.class
        };
        return MethodType.methodType(void.class, paramTypes);
    }

    /**
     * Its result is the null check in load that decides whether any controller is registered.
     */
    private static RestServer getServer() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by getServer and the eight per-controller server getters, each linked in its own
     * cell.
     */
    private static MethodType serverType() {
        Class<?>[] paramTypes = {
        };
        return MethodType.methodType(RestServer.class, paramTypes);
    }

    /**
     * Takes the message string; the target must have type (String)void to match messageType.
     */
    private static void printMessage(String arg0) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType messageType() {
        Class<?>[] paramTypes = {
            String.class
        };
        return MethodType.methodType(void.class, paramTypes);
    }

    /**
     * Same shape as initModule but linked in cell 5, so the two may resolve to different members.
     */
    private static void disableModule(RestModule thisarg) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6; receives the handler and controller in that order, matching registerType.
     */
    private static void registerPlayerController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all eight register forwarders.
     */
    private static MethodType registerType() {
        Class<?>[] paramTypes = {
            ControllerHandler.class, IController.class
        };
        return MethodType.methodType(void.class, paramTypes);
    }

    /**
     * Cell 7; the server is the single argument, so an instance method or a static taking the
     * server both fit this type.
     */
    private static ControllerHandler getPlayerHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all eight handler forwarders.
     */
    private static MethodType handlerType() {
        Class<?>[] paramTypes = {
            RestServer.class
        };
        return MethodType.methodType(ControllerHandler.class, paramTypes);
    }

    /**
     * Cell 8; a separate cell from getServer, so the server used for the player handler is fetched
     * again rather than reused from the null check.
     */
    private static RestServer getPlayerServer() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 9 to 11 repeat the register, handler and server pattern for the player action
     * controller.
     */
    private static void registerPlayerActionController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getPlayerActionHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getPlayerActionServer() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 12 to 14 serve the server statistics controller in the same pattern.
     */
    private static void registerServerStatisticsController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getServerStatisticsHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getServerStatisticsServer() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 15 to 17 serve the chat controller.
     */
    private static void registerChatController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getChatHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getChatServer() {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 18 to 20 serve the reports controller.
     */
    private static void registerReportsController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getReportsHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getReportsServer() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 21 to 23 serve the permission controller.
     */
    private static void registerPermissionController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getPermissionHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getPermissionServer() {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 24 to 26 serve the language controller.
     */
    private static void registerLanguageController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getLanguageHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getLanguageServer() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 27 to 29 serve the status controller, the last one registered in load.
     */
    private static void registerStatusController(ControllerHandler arg0, IController arg1) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ControllerHandler getStatusHandler(RestServer thisarg) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handlerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (ControllerHandler) ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RestServer getStatusServer() {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (RestServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30, the highest index, which is why the cell array has 31 slots.
     */
    private static void releaseModule(RestModule thisarg) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", moduleVoidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(thisarg);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches the resolved call site, or the linkage error, per call site index.
    private static final class Linkage {
        /**
         * One slot per forwarder index 0 to 30; a slot is written once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);
        /**
         * A CallSite for most cells, the bootstrap MethodHandle for cell 1; null whenever error is
         * set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store to a slot succeeds; the slot is read back so a thread that loses
         * the race uses the winner's entry, and every caller sees one result per index.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index,null,new Linkage(value,error));
            return cells.get(index);
        }

        /**
         * Rethrows the cached error on every call, so a failed link stays failed for the life of
         * the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks the result before it is cached.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object cs = bootstrap.invokeWithArguments(args);
                // A bootstrap that returns null, as bootstrap does after printing an exception,
                // fails here.
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                else if (!((CallSite)cs).getTarget().type().equals(args[2])) {
                    // args[2] is the expected MethodType; a target of any other type would break
                    // the forwarder's invokeExact, so it is rejected at link time instead.
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                // Non-Error throwables, including the two checks above, are wrapped as
                // BootstrapMethodError, a LinkageError the forwarders catch and cache.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Like site, but returns the bootstrap's result as a constant of the class in args[2]
         * instead of a call site.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and that takes at least
                // two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity of the requested class casts the bootstrap result to that type,
                // throwing if it does not fit.
                return MethodHandles.identity((Class<?>)args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already carried as the cause is returned as is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it for the three known
            // reflective exceptions, so an unlisted subtype keeps the general error.
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                t = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original cause if there is one, otherwise the reflective exception
            // itself.
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        /**
         * The unchecked cast lets any Throwable, checked or not, leave unchanged; the
         * RuntimeException return type lets callers write throw pass(t) so the compiler sees the
         * path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
