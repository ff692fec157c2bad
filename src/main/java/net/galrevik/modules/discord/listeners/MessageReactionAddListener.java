/*
 * Routes each added Discord message reaction to the rules, bug-report and ticket modules in that
 * order, stopping at the first handler that reports it handled the event. Every call to those
 * modules and to the module registry goes through a private static helper. The helper links a call
 * site once, caches it in a shared atomic cell table, and invokes its target with an exact method
 * type. Linking runs through bootstrap, which reads descriptor strings prepared by the static
 * initializer. So constants, strings and descriptors must be filled before the first helper runs.
 */
package net.galrevik.modules.discord.listeners;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.bugreport.BugReportModule;
import net.galrevik.modules.discord.module.impl.rules.RulesModule;
import net.galrevik.modules.discord.module.impl.ticket.TicketModule;
import net.galrevik.serverapi.CloudBasedCore;

import org.jetbrains.annotations.NotNull;

public class MessageReactionAddListener extends ListenerAdapter {

    /**
     * Set once at class initialization from the module registry. It is the top-level DiscordModule
     * type, not the nested module.DiscordModule type that getModule returns.
     */
    public static final DiscordModule discordModule;
    /**
     * Field types for field-access descriptors, indexed by the number in the descriptor's fourth
     * part; it holds one entry, DiscordModule, at index 0.
     */
    private static Class[] classTable;
    /**
     * Nine call-site descriptors, indexed by the integer bootstrap parses from the invoked name;
     * each splits into owner, name, kind and type parts.
     */
    private static String[] callSiteDescriptors;
    /**
     * Eleven small ints used as indexes, lengths and modes; initConstants gives them the values 0,
     * 1, 3, 2, 4, 5, 9, 7, 6, 8, 10 in slot order.
     */
    private static int[] constants;
    /**
     * Ten decoded strings. Slot 0 is the separator bootstrap splits descriptors on, and slots 1 to
     * 9 supply the descriptors.
     */
    private static String[] encodedStrings;

    static {
        // Order matters here: initStrings indexes through constants, and initDescriptors copies
        // from encodedStrings.
        initConstants();
        initStrings();
        initDescriptors();
        // Runs last because its two call sites link through bootstrap, which needs the descriptor
        // table and separator filled above.
        discordModule = (DiscordModule) invokeModuleHandlerGetModule(getModuleHandler(getCloudCore()), DiscordModule.class);
    }


    /**
     * Base64-decodes the text, then decrypts it with a key taken from a digest of the key's UTF-8
     * bytes. Any exception is printed, and the method returns null instead of throwing.
     */
    private static String decryptWithBlankCipher(String string, String key) {
        String decryptedString = null;

        try {
            Key secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            decryptedString = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return decryptedString;
    }

    /**
     * Base64-decodes the text to a UTF-8 string and XORs each char with the key's chars in turn,
     * wrapping around the key.
     */
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i starts at constants[0], which is 0, so the key index equals the text position modulo
        // key length; position 5 with a 3-char key uses key char 2.
        int i = constants[0];
        char[] chars = string.toCharArray();
        int length = chars.length;

        for(int index = constants[0]; index < length; ++index) {
            char c = chars[index];
            // XOR with the same key char is its own inverse, so the same routine both encodes and
            // decodes.
            decryptedString.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(decryptedString);
    }

    /**
     * Same steps as decryptWithBlankCipher but with DES, which takes an 8-byte key.
     */
    private static String decryptDes(String string, String key) {
        String decryptedString = null;

        try {
            // Arrays.copyOf cuts the digest to constants[9], which is 8 bytes, the DES key length;
            // a shorter digest would be padded with zero bytes.
            Key secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKey);
            decryptedString = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedString;
    }

    /**
     * Looks up a module by class in three linked steps. A no-argument site yields a DiscordModule,
     * the next site gets its DiscordModuleHandler, and a third asks that handler for moduleClass.
     * The result is cast to the nested module.DiscordModule type, so a registry value of another
     * type throws ClassCastException.
     */
    public net.galrevik.modules.discord.module.DiscordModule getModule(Class<? extends net.galrevik.modules.discord.module.DiscordModule> moduleClass) {
        return (net.galrevik.modules.discord.module.DiscordModule) invokeHandlerGetModule(getDiscordModuleHandler(getDiscordModule()), moduleClass);
    }


    /**
     * The array size is constants[10], which is 10. The ten assignments fill slots 0, 1, 3, 2, 4,
     * 5, 6, 7, 8 and 9, so every slot is set. Each decoder returns null on failure, which would
     * leave a null entry.
     */
    private static void initStrings() {
        encodedStrings = new String[constants[10]];
        encodedStrings[constants[0]] = decryptWithBlankCipher("", "");
        encodedStrings[constants[1]] = decryptDes("", "");
        encodedStrings[constants[3]] = decryptDes("", "");
        encodedStrings[constants[2]] = decryptXor("", "");
        encodedStrings[constants[4]] = decryptDes("", "");
        encodedStrings[constants[5]] = decryptXor("", "");
        encodedStrings[constants[8]] = decryptXor("", "");
        encodedStrings[constants[7]] = decryptDes("", "");
        encodedStrings[constants[9]] = decryptDes("", "");
        encodedStrings[constants[6]] = decryptDes("", "");
    }

     private static void initConstants() {
        constants = new int[11];
        // The XOR and mask here work out to 0: the left side is 188 ^ 164 = 24, and the right side
        // is ~24, so 24 & ~24 = 0.
        constants[0] = (50 + 180 - 132 + 90 ^ 137 + 92 - 155 + 90) & (0x48 ^ 0x54 ^ (0x80 ^ 0x84) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x5A ^ 0x4E ^ (0x99 ^ 0x89);
        // Addition binds tighter than XOR: 188 ^ 185 = 5.
        constants[5] = 0 + 116 - 33 + 105 ^ 37 + 58 - -35 + 55;
        constants[6] = 4 ^ 0 ^ (0x97 ^ 0x9A);
        constants[7] = 0x9B ^ 0x88 ^ (0x55 ^ 0x41);
        // 133 ^ 131 = 6.
        constants[8] = 57 + 107 - 66 + 35 ^ 40 + 109 - 46 + 28;
        constants[9] = 0x87 ^ 0x8F;
        constants[10] = 0x20 ^ 0x2A;
    }

    /**
     * The descriptor array size is constants[6], which is 9. The copies map descriptor slots 0 to
     * 8 onto string slots 4, 7, 3, 2, 5, 9, 6, 1 and 8, so all nine are filled. String slot 0 is
     * kept apart as the separator.
     */
    private static void initDescriptors() {
        callSiteDescriptors = new String[constants[6]];
        callSiteDescriptors[constants[7]] = encodedStrings[constants[1]];
        callSiteDescriptors[constants[2]] = encodedStrings[constants[3]];
        callSiteDescriptors[constants[3]] = encodedStrings[constants[2]];
        callSiteDescriptors[constants[0]] = encodedStrings[constants[4]];
        callSiteDescriptors[constants[4]] = encodedStrings[constants[5]];
        callSiteDescriptors[constants[5]] = encodedStrings[constants[8]];
        callSiteDescriptors[constants[1]] = encodedStrings[constants[7]];
        callSiteDescriptors[constants[9]] = encodedStrings[constants[9]];
        callSiteDescriptors[constants[8]] = encodedStrings[constants[6]];
        // Holds one entry, sized by constants[1], which is 1.
        classTable = new Class[constants[1]];
        classTable[constants[0]] = DiscordModule.class;
    }


    /**
     * Tries the three modules in a fixed order, and a true result from one handler keeps the later
     * ones from seeing the event. Each step resolves a module with this listener as the first
     * argument, then gets its EventHandler, then calls the handler. Module and handler lookups run
     * on every event; only the linking is cached.
     */
    public void onMessageReactionAdd(@NotNull MessageReactionAddEvent event) {
        if (handleRules(getRulesEventHandler(getRulesModule(this, RulesModule.class)), event)) return;
        if (handleBugReport(getBugReportEventHandler(getBugReportModule(this, BugReportModule.class)), event)) return;
        if (handleTicket(getTicketEventHandler(getTicketModule(this, TicketModule.class)), event)) return;
    }


    // Resolves the indexed descriptor (owner, name, kind, type) to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {

        try {
            // The invoked name must be a decimal index into callSiteDescriptors, or parseInt
            // throws. The split then yields owner class name, member name, a kind marker, and a
            // method descriptor or classTable index.
            String[] info = callSiteDescriptors[Integer.parseInt(invokedName)].split(encodedStrings[constants[0]]);
            Class<?> ownerClass = Class.forName(info[constants[0]]);
            String string = info[constants[1]];

            MethodHandle methodHandle = null;
            // Only the length of the kind part matters. A length of 0 or 1 means static method, 2
            // means virtual method, 3 means instance getter, 4 means static getter, 5 means
            // instance setter, and anything longer means static setter.
            int invokeType = info[constants[2]].length();

            if (invokeType <= constants[3]) {
                // The descriptor string is resolved with this class's loader, so every type it
                // names must be visible to that loader.
                MethodType mt = MethodType.fromMethodDescriptorString(info[constants[3]], MessageReactionAddListener.class.getClassLoader());
                if (invokeType == constants[3]) {
                    methodHandle = lookup.findVirtual(ownerClass, string, mt);
                } else {
                    methodHandle = lookup.findStatic(ownerClass, string, mt);

                }
            } else {
                // For fields, the fourth part is an index into classTable, so 0 gives
                // DiscordModule as the field type.
                Class<?> type = classTable[Integer.parseInt(info[constants[3]])];
                if (invokeType == constants[2]) {
                    methodHandle = lookup.findGetter(ownerClass, string, type);
                } else if (invokeType == constants[4]) {
                    methodHandle = lookup.findStaticGetter(ownerClass, string, type);
                } else if (invokeType == constants[5]) {
                    methodHandle = lookup.findSetter(ownerClass, string, type);
                } else {
                    methodHandle = lookup.findStaticSetter(ownerClass, string, type);
                }
            }


            // A ConstantCallSite fixes the target for good, which lets Linkage cache the site per
            // cell.
            return new ConstantCallSite(methodHandle);

        } catch (Exception e) {
            // Every failure is printed and turned into a null result. Linkage.site then rejects
            // the null as not a CallSite and caches a BootstrapMethodError for that cell.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0: invokes the linked target with a ModuleHandler and a Class and returns the module as
     * Object. The first caller links it, and later calls reuse the cached site.
     */
    private static Object invokeModuleHandlerGetModule(final ModuleHandler arg0, final Class arg1) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site needs bootstrapHandle first, so linking any helper also links cell
                // 1. keep lets only the first stored Linkage win when threads race, and both get
                // the same one back.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()), null);
            } catch (LinkageError e) {
                // Linkage.site turns every non-Error throwable into a BootstrapMethodError, so
                // link failures land here and are cached. Later calls rethrow the same error from
                // get without linking again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match the site type exactly. Here that
            // is (ModuleHandler, Class)Object, so the casts and argument types must not change.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            // Rethrows whatever the target throws, checked or not, without wrapping it.
            throw Linkage.pass(throwable);
        }
    }


    /**
     * Cell 1: looks up the static bootstrap method in this class as a MethodHandle with type
     * (Lookup, String, MethodType)CallSite and caches it. If the cell holds a cached error, get
     * throws it here before the try is reached.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage linkage = net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.cells.get(1);

        final MethodHandle methodHandle;
        if (linkage == null || (methodHandle = (MethodHandle) linkage.get()) == null) {
            try {
                return ((MethodHandle) net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.keep(1,
                        MethodHandles.lookup().findStatic(net.galrevik.modules.discord.listeners.MessageReactionAddListener.class,
                                "",
                                net.galrevik.modules.discord.listeners.MessageReactionAddListener.bootstrapType()), null)
                        .get());
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures become matching LinkageErrors, so later calls rethrow
                // the same error.
                return (MethodHandle) (net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.keep(1,
                        null, net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.failure(e)))
                        .get();
            } catch (LinkageError e) {
                return (MethodHandle) (net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.keep(1,
                        null, e))
                        .get();
            } catch (Throwable throwable) {
                throw net.galrevik.modules.discord.listeners.MessageReactionAddListener.Linkage.pass(throwable);
            }
        } else {
            return methodHandle;
        }
    }

    /**
     * Matches the bootstrap signature: lookup, invoked name and invoked type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Site type for cell 0. Linkage.site checks the linked target against this exactly.
     */
    private static MethodType getModuleType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                ModuleHandler.class,
                Class.class
        };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Cell 2: links and invokes a site taking a CloudBasedCore and returning its ModuleHandler. It
     * follows the same link-once, cache-error pattern as cell 0.
     */
    private static ModuleHandler getModuleHandler(final CloudBasedCore arg0) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleHandlerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (ModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getModuleHandlerType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                CloudBasedCore.class
        };
        return MethodType.methodType(ModuleHandler.class, parameterTypes);
    }

    /**
     * Cell 3: a no-argument site that yields the CloudBasedCore. The static initializer calls it
     * first.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCloudCoreType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
        };
        return MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    /**
     * Cell 4: asks a DiscordModuleHandler for a module by class; getModule casts the Object
     * result.
     */
    private static Object invokeHandlerGetModule(final DiscordModuleHandler arg0, final Class arg1) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlerGetModuleType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handlerGetModuleType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                DiscordModuleHandler.class,
                Class.class
        };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Cell 5: maps a top-level DiscordModule to its DiscordModuleHandler.
     */
    private static DiscordModuleHandler getDiscordModuleHandler(final DiscordModule arg0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleHandlerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getDiscordModuleHandlerType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                DiscordModule.class
        };
        return MethodType.methodType(DiscordModuleHandler.class, parameterTypes);
    }

    /**
     * Cell 6: a no-argument site returning a top-level DiscordModule.
     */
    private static DiscordModule getDiscordModule() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getDiscordModuleType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
        };
        return MethodType.methodType(DiscordModule.class, parameterTypes);
    }

    /**
     * Cell 7: calls an EventHandler with the reaction event and returns whether it was handled.
     * Cells 10 and 13 share this type but each links its own site.
     */
    private static boolean handleRules(final EventHandler arg0, final MessageReactionAddEvent arg1) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleReactionType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleReactionType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                EventHandler.class,
                MessageReactionAddEvent.class
        };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Cell 8: gets the EventHandler of the module resolved for rules.
     */
    private static EventHandler getRulesEventHandler(final net.galrevik.modules.discord.module.DiscordModule arg0) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEventHandlerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (EventHandler) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getEventHandlerType() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                net.galrevik.modules.discord.module.DiscordModule.class
        };
        return MethodType.methodType(EventHandler.class, parameterTypes);
    }

     /**
      * Cell 9: takes this listener and a module class and returns a nested module.DiscordModule.
      * That is the shape of a virtual call with the listener as receiver.
      */
     private static net.galrevik.modules.discord.module.DiscordModule getRulesModule(final MessageReactionAddListener arg0, final Class arg1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType2()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getModuleType2() {
        final Class<?>[] parameterTypes = new Class<?>[]{
                net.galrevik.modules.discord.listeners.MessageReactionAddListener.class,
                Class.class
        };
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModule.class, parameterTypes);
    }

    /**
     * Cell 10: the bug-report handler call, kept in a separate cell from rules and tickets so each
     * can link to its own target.
     */
    private static boolean handleBugReport(final EventHandler arg0, final MessageReactionAddEvent arg1) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleReactionType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11: the bug-report module's EventHandler.
     */
    private static EventHandler getBugReportEventHandler(final net.galrevik.modules.discord.module.DiscordModule arg0) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEventHandlerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (EventHandler) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12: resolves the bug-report module from this listener.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getBugReportModule(final net.galrevik.modules.discord.listeners.MessageReactionAddListener arg0, final Class arg1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType2()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13: the ticket handler call, the last in the dispatch chain.
     */
    private static boolean handleTicket(final EventHandler arg0, final MessageReactionAddEvent arg1) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleReactionType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 14: the ticket module's EventHandler.
     */
    private static EventHandler getTicketEventHandler(final net.galrevik.modules.discord.module.DiscordModule arg0) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEventHandlerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (EventHandler) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 15: resolves the ticket module; it is the last of the 16 cells.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getTicketModule(final net.galrevik.modules.discord.listeners.MessageReactionAddListener arg0, final Class arg1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleType2()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {

        /**
         * Sixteen cells, indexed 0 to 15; each helper owns exactly one, and cell 1 holds the
         * bootstrap handle. An empty cell means the site has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        /**
         * Exactly one of value and error is meant to matter. A non-null error wins in get.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compare-and-set writes only into an empty cell, so if two threads link at once, the
         * first write wins. Reading back gives every caller that same Linkage, even when its own
         * result was dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments must be lookup, name and expected MethodType in that order, since index 2 is
         * compared against the target type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type is not exactly the one the helper will call
                // with invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Invokes a bootstrap that returns a constant, after checking it takes at least two
         * parameters with a Lookup first. The result then passes through an identity handle of the
         * type in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // invoke on the identity handle converts the result to that type, so a value of
                // the wrong type fails with a ClassCastException, which is then wrapped.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup exception into the matching LinkageError. If the cause
         * already is a LinkageError, that cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // The default is IncompatibleClassChangeError. Access, missing-method and
            // missing-field cases are narrowed to IllegalAccessError, NoSuchMethodError and
            // NoSuchFieldError.
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(exception.getMessage());
            }
            // The original exception, or its cause if it has one, is kept as the cause so the
            // stack trace stays visible.
            incompatibleClassChangeError.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Generic erasure turns the cast into a no-op, so any throwable, checked or not, escapes
         * without being declared. The RuntimeException return type lets callers write throw
         * Linkage.pass(t) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

}
