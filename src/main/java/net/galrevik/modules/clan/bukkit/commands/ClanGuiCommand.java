/*
 * Handles the clangui command: the default handler turns the command sender into a player and
 * opens the clan main inventory for them. The four calls it makes (getCore, getPlayer,
 * toBukkitPlayer, openInventory) are not direct calls. Each is a helper that, on first use, links
 * a call site through bootstrap and caches it in a Linkage cell, then calls its target. bootstrap
 * reads callSiteDescriptors, which is built from strings, which is built from intConstants, so the
 * static initializer must run the three init methods in that order.
 */
package net.galrevik.modules.clan.bukkit.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.bukkit.actions.ClanMainInventoryAction;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("clangui")
public class ClanGuiCommand extends CoreCommand {

    /**
     * Small integers used as array sizes, indexes, the cipher mode and the key length, so later
     * code reads them by position instead of writing literals.
     */
    private static int[] intConstants;
    private static String[] strings;
    /**
     * One descriptor per call-site index; bootstrap splits an entry with the separator held in
     * strings at index intConstants[0].
     */
    private static String[] callSiteDescriptors;
    /**
     * Field types used by bootstrap when a descriptor names a field; the entry's fourth element is
     * an index into this table.
     */
    private static Class[] classTable;

    static {
        // Order matters: initStrings indexes with intConstants, and initCallSiteDescriptors reads
        // both arrays.
        initIntConstants();
        initStrings();
        initCallSiteDescriptors();

    }

    private static String decryptDesWithKey(String obj, String key){
        try {
            // The key bytes are a digest of the key text cut to intConstants[6] bytes, the length
            // handed to the DES key spec.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),intConstants[6]),"DES");
            Cipher des = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so this cipher decrypts.
            des.init(intConstants[3],keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e){
            // Any failure is printed and the method returns null, so the matching entry in strings
            // becomes null.
            e.printStackTrace();
        }
        return null;
    }

    @Default
    public static void onDefault(CommandSender commandSender) {
        BukkitAPIPlayer apiPlayer = toBukkitPlayer(getPlayer(getCore(),commandSender));
        openInventory(new ClanMainInventoryAction(apiPlayer));
    }

    private static void initCallSiteDescriptors(){
        // Each descriptor copies one decoded string; the index pairs are fixed and are not in
        // order.
        callSiteDescriptors = new String[intConstants[4]];
        callSiteDescriptors[intConstants[2]] = strings[intConstants[1]];
        callSiteDescriptors[intConstants[1]] = strings[intConstants[3]];
        callSiteDescriptors[intConstants[0]] = strings[intConstants[2]];
        callSiteDescriptors[intConstants[3]] = strings[intConstants[4]];
        classTable = new Class[intConstants[0]];

    }

    private static String decryptDesNoAlgorithm(String obj, String key){
        try {
            // Same steps as decryptDesWithKey, but the full digest is the key and the algorithm
            // names come from the arguments.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[3],keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants(){
        // The entries are fixed expressions; 1, 2 and 3 come from the lengths of space strings.
        intConstants = new int[7];
        intConstants[0] = (0x85^0xA8^(0xD9^0xAF)) & (136+47-(-44)+2^7+54-(-12)+117^-" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0xA2^0xC7^(0xE0^0x81);
        intConstants[5] = 0x52^0x57;
        intConstants[6] = 0x7c^0x53^(0xf^0x28);

    }

    private static void initStrings(){
        // Entries come from three decoders; which one a slot uses is fixed here.
        strings = new String[intConstants[5]];
        strings[intConstants[0]] = decryptDesWithKey("","");
        strings[intConstants[1]] = decryptDesNoAlgorithm("","");
        strings[intConstants[3]] = decodeXor("","");
        strings[intConstants[2]] = decryptDesNoAlgorithm("","");
        strings[intConstants[4]] = decodeXor("","");
    }

    private static String decodeXor(String obj, String key){
        // The input is Base64 text; it is decoded to characters before the XOR pass.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at intConstants[0] and moves on by one per character, wrapping
        // with the modulo. With a two-character key, successive characters take the first and
        // second key characters in turn.
        int i = intConstants[0];
        for(char c:obj.toCharArray()){
            sb.append((char) (c^keyChars[i%keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    // Resolves a call site from its descriptor: owner class, member name, kind (by length) and type.
    private static CallSite bootstrap(MethodHandles.Lookup handle, String idxS, MethodType mt) throws NoSuchMethodException, IllegalAccessException{
        try {
            // idxS is a call-site index as decimal text, picking one descriptor.
            String[] elements = callSiteDescriptors[Integer.parseInt(idxS)].split(strings[intConstants[0]]);
            Class<?> targetClass = Class.forName(elements[intConstants[0]]);
            String name = elements[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the third element selects the kind of handle. For example, length 1
            // gives findStatic, 2 gives findVirtual and 3 gives findGetter; longer values choose
            // the static getter, setter or static setter branches.
            int unboxing = elements[intConstants[2]].length();
            if(unboxing <= intConstants[3]){
                // For methods, the fourth element is a JVM method descriptor resolved with this
                // class's loader.
                MethodType type = MethodType.fromMethodDescriptorString(elements[intConstants[3]],ClanGuiCommand.class.getClassLoader());
                if(unboxing != intConstants[3]){
                    methodHandle = handle.findStatic(targetClass,name,type);
                } else {
                    methodHandle = handle.findVirtual(targetClass,name,type);
                }
            } else {
                Class<?> type = classTable[Integer.parseInt(elements[intConstants[3]])];
                if(unboxing != intConstants[2]){
                    if(unboxing != intConstants[4]){
                        if(unboxing != intConstants[5]){
                            methodHandle = handle.findStaticSetter(targetClass,name,type);
                        } else {
                            methodHandle = handle.findSetter(targetClass,name,type);
                        }
                    } else {
                        methodHandle = handle.findStaticGetter(targetClass,name,type);
                    }
                } else {
                    methodHandle = handle.findGetter(targetClass,name,type);
                }
            }
            // The handle is fixed for good; a ConstantCallSite's target cannot be replaced.
            return new ConstantCallSite(methodHandle);
        }catch (Exception e){
            // On any failure the stack trace is printed and null is returned; Linkage.site then
            // rejects the null with a ClassCastException wrapped in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    // Lazily linked call sites, cached per index; a linkage failure is stored and rethrown on each use.
    private final static class Linkage {
        /**
         * Five cells: 0 toBukkitPlayer, 1 the bootstrap handle, 2 getPlayer, 3 getCore, 4
         * openInventory.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(5);

        /**
         * Exactly one of value and error is set. value holds a CallSite, or the MethodHandle for
         * cell 1.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // Only the first stored cell survives; a thread that loses the race gets the winner's
            // cell, so all callers share one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failed link is not retried; every later use rethrows the same error.
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // args are lookup, name and expected MethodType, the bootstrap's own parameters in
                // order.
                final Object created = bootstrap.invokeWithArguments(args);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite site = ((CallSite) created);
                // args[2] is the type the caller will pass to invokeExact; a target of any other
                // type is rejected here rather than at the call.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(((Class<?>) args[2])).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException throwable) {
            // A cause that is already a LinkageError is returned as it is; otherwise the exception
            // type is mapped to the matching error, with IncompatibleClassChangeError as the
            // fallback.
            if (!(throwable.getCause() instanceof LinkageError)) {
                LinkageError error = new IncompatibleClassChangeError(throwable.getMessage());
                if (throwable instanceof IllegalAccessException) {
                    error = new IllegalAccessError(throwable.getMessage());
                }

                if (throwable instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(throwable.getMessage());
                }

                if (throwable instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(throwable.getMessage());
                }

                // The cause chain keeps the original cause when there is one, else the reflective
                // exception itself.
                error.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
                return error;
            }


            return ((LinkageError) throwable.getCause());
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The generic cast is erased, so any Throwable, checked or not, is rethrown unchanged.
            // The RuntimeException return type only lets callers write throw Linkage.pass(t).
            throw ((T) t);
        }
    }

    private static BukkitAPIPlayer toBukkitPlayer(net.galrevik.serverapi.player.impl.APIPlayer arg0) {
        // The cached cell is read first, so linking happens at most once for each successful or
        // failed outcome.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (final LinkageError e) {
                // The failure is cached as well, so the next call rethrows it without linking
                // again.
                cell = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact static types, so the result is cast to the type named in
            // toBukkitPlayerType.
            return (BukkitAPIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                // Looks up this class's static bootstrap method by the type from bootstrapType;
                // reflective failures are turned into LinkageErrors by Linkage.failure.
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ClanGuiCommand.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                cell = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                cell = Linkage.keep(1, null, e);
            }
        }
        // Throws the cached error if the lookup failed, so every helper fails the same way.
        return ((MethodHandle) cell.get());
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: lookup, index text, call-site type.
        final Class<?>[] types = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType toBukkitPlayerType() {
        final Class<?>[] types = new Class<?>[]{net.galrevik.serverapi.player.impl.APIPlayer.class};
        // Must agree with the cast and argument in toBukkitPlayer, or Linkage.site throws
        // WrongMethodTypeException.
        return MethodType.methodType(BukkitAPIPlayer.class, types);
    }

    private static net.galrevik.serverapi.player.impl.APIPlayer getPlayer(net.galrevik.serverapi.CloudBasedCore arg0, Object arg1) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (final LinkageError e) {
                cell = Linkage.keep(2, null, e);
            }
        }
        try {
            // The sender is passed as Object to match getPlayerType exactly.
            return (net.galrevik.serverapi.player.impl.APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getPlayerType() {
        // The second parameter is Object, so any sender fits the call site.
        final Class<?>[] types = new Class<?>[]{net.galrevik.serverapi.CloudBasedCore.class, Object.class};
        return MethodType.methodType(net.galrevik.serverapi.player.impl.APIPlayer.class, types);
    }

    private static net.galrevik.serverapi.CloudBasedCore getCore() {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (final LinkageError e) {
                cell = Linkage.keep(3, null, e);
            }
        }
        try {
            // The call takes no arguments, matching the empty parameter list in getCoreType.
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getCoreType() {
        final Class<?>[] types = new Class<?>[]{};
        return MethodType.methodType(net.galrevik.serverapi.CloudBasedCore.class, types);
    }

    private static void openInventory(net.galrevik.modules.clan.bukkit.actions.ClanMainInventoryAction arg0) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openInventoryType()), null);
            } catch (final LinkageError e) {
                cell = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType openInventoryType() {
        final Class<?>[] types = new Class<?>[]{net.galrevik.modules.clan.bukkit.actions.ClanMainInventoryAction.class};
        // The void return keeps invokeExact valid for a call used as a statement.
        return MethodType.methodType(void.class, types);
    }

}
