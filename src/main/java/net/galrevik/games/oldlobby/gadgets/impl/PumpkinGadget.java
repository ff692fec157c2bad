/*
 * Implements a lobby gadget whose constructor and whose set, unset and use actions reach their
 * targets only through method handles resolved at runtime. The static initializer first fills an
 * index table, then decodes a table of strings from Base64 with XOR or with keyed ciphers, then
 * copies some of those strings into a table of lookup entries. Each private single-slot method
 * links its call site on first use through bootstrap, which splits an entry into class, member
 * name, descriptor and kind, and stores the result in a shared slot array. Later calls reuse the
 * stored site, and a linking error is stored and rethrown in the same way.
 */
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PumpkinGadget extends Gadget {

    /**
     * Lookup entries for bootstrap, indexed by the call-site name. initDescriptors fills it from
     * slots of encoded, so it is null until the static initializer has run.
     */
    private static String[] decoded;

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so a 3-character key is reused for characters 0-2,
     * 3-5 and so on. ints[0] is 0, so both counters start at the front, and ints must already be
     * set.
     */
    private static String decodeXor(String input, String key) {
        String decodedText = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = decodedText.toCharArray();
        int length = chars.length;
        int index = ints[0];
        while (index < length) {
            char c = chars[index];
            stringBuilder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Index constants used in place of literals throughout. Both decoders read it, so initInts
     * must run before any other static step.
     */
    private static int[] ints;

    /**
     * Hashes the key text's UTF-8 bytes with a MessageDigest, uses the full digest as the secret
     * key, then decrypts the Base64 input. ints[3] is 2, the value of Cipher.DECRYPT_MODE. Any
     * failure is printed and yields null, so the matching encoded slot is left null instead of
     * aborting class initialisation.
     */
    private static String decryptCipher(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The values come out as 0, 250, 1, 2, 3, 4, 5, 9, 6, 7, 8, 10, 11, 12. For example, ints[6]
     * is (0x7A^0x6A)^(0x92^0x87) = 0x10^0x15 = 5.
     */
    private static void initInts(){
        ints = new int[14];
        ints[0] = 0;
        ints[1] = 250;
        ints[2] = 1;
        ints[3] = 2;
        ints[4] = 3;
        ints[5] = 0x3B ^ 0x3F;
        ints[6] = (0x7A ^ 0x6A) ^ (0x92 ^ 0x87);
        ints[7] = 0x59 ^ 0x50;
        ints[8] = 0x54 ^ 0x52;
        ints[9] = (0xE ^ 0x3F) ^ (0x92 ^ 0xA4);
        ints[10] = 0x20 ^ 0x28;
        ints[11] = 0x5E ^ 0x54;
        ints[12] = (0x29 ^ 0x1F) ^ (0x13 ^ 0x2E);
        // ints[13] is the length of encoded.
        ints[13] = 12;
    }

    /**
     * Decoded strings. Slots 0 and 1 feed the Gadget constructor, slot 2 is the separator that
     * bootstrap splits entries on, and slots 3 to 11 are copied into decoded.
     */
    private static String[] encoded;

    /**
     * Writes each of the twelve slots once, in an order that differs from the index order. For
     * example, ints[8] is 6 and ints[7] is 9, so the ints[8] entry writes slot 6 and the ints[7]
     * entry writes slot 9.
     */
    private static void initEncoded(){
        encoded = new String[ints[13]];
        encoded[ints[0]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[2]] = PumpkinGadget.decodeXor("", "");
        encoded[ints[3]] = PumpkinGadget.decodeXor("", "");
        encoded[ints[4]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[5]] = decryptDes("", "");
        encoded[ints[6]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[8]] = PumpkinGadget.decodeXor("", "");
        encoded[ints[9]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[10]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[7]] = PumpkinGadget.decryptCipher("",  "");
        encoded[ints[11]] = PumpkinGadget.decryptCipher("", "");
        encoded[ints[12]] = PumpkinGadget.decodeXor("", "");
    }


    /**
     * Works like decryptCipher, except that the digest is cut to ints[10] = 8 bytes, the DES key
     * length, before the key is built.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Field types for getter and setter entries, indexed by the number in an entry's descriptor
     * part. Only slot 0, XMaterial, is set.
     */
    private static Class[] classes;

    /**
     * Needs ints and encoded to be filled already. decoded gets ints[7] = 9 slots and each index 0
     * to 8 is written once. For example, decoded[ints[10]] is decoded[8] = encoded[8], while
     * decoded[ints[6]] is decoded[5] = encoded[9].
     */
    private static void initDescriptors(){
        decoded = new String[ints[7]];
        decoded[ints[0]] = encoded[ints[4]];
        decoded[ints[3]] = encoded[ints[5]];
        decoded[ints[5]] = encoded[ints[6]];
        decoded[ints[2]] = encoded[ints[8]];
        decoded[ints[4]] = encoded[ints[9]];
        decoded[ints[10]] = encoded[ints[10]];
        decoded[ints[6]] = encoded[ints[7]];
        decoded[ints[9]] = encoded[ints[11]];
        decoded[ints[8]] = encoded[ints[12]];

        // classes has ints[2] = 1 slot.
        classes = new Class[ints[2]];
        classes[ints[0]] = XMaterial.class;
    }

    static {
        // Order matters: decoding reads ints, and the descriptor table copies from encoded.
        PumpkinGadget.initInts();
        PumpkinGadget.initEncoded();
        PumpkinGadget.initDescriptors();
    }

    // Caches each linked call site (or the error from linking it) per slot
    private static final class Linkage {
        final Object value;
        /**
         * When error is non-null, get throws it instead of returning value.
         */
        final LinkageError error;
        /**
         * One slot per single-slot method. Slot 1 holds the bootstrap handle, and slots 0 and 2 to
         * 9 hold call sites. A slot stays null until it is first linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores the result only if the slot is still empty, then returns whatever the slot holds.
         * When two threads link the same slot at once, both end up using the first result stored.
         */
        static Linkage keep(int cell, Object value, LinkageError maybe) {
            cells.compareAndSet(cell, null, new Linkage(value, maybe));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored linking failure on every call, so a slot that failed once never
         * retries.
         */
        Object get() {
            if(error != null) throw error;
            return value;
        }


        /**
         * Runs a bootstrap that returns a plain value instead of a call site. The delegate must
         * take at least two parameters, the first a Lookup, or BootstrapMethodError is thrown. The
         * result passes through an identity handle for the class in arguments[2], which casts it
         * to that type. Errors propagate unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle delegate, Object... arguments) {
            try {
                if(delegate.type().parameterCount() < 2 || delegate.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Object v = delegate.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(v);
            } catch(Error e) {
                throw e;
            } catch(Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }



        /**
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as is. Otherwise the default IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match the exception type.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if(cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if(cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if(cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            // The cause chain points at the underlying cause when there is one, and at the
            // reflective exception itself otherwise.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type in arguments[2]. A null result, which
         * bootstrap returns on any failure, fails the instanceof check and surfaces as a
         * BootstrapMethodError wrapping a ClassCastException.
         */
        static Object site(MethodHandle delegate, Object... arguments) {
            try {
                Object callSite = delegate.invokeWithArguments(arguments);
                if(!(callSite instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite)callSite).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch(Error e) {
                throw e;
            } catch(Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }


        /**
         * Rethrows any throwable unchecked. The cast to X is erased, so checked exceptions from
         * invokeExact escape without a throws clause. The declared return type lets callers write
         * throw pass(...), so the compiler sees that branch end.
         */
        static <X extends Throwable> RuntimeException pass(Throwable x) throws X { throw (X) x; }

    }

    // Resolves a call site from its encoded "class, name, descriptor, kind" entry
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as the index into decoded.
            String entry = decoded[Integer.parseInt(siteIndex)];
            // Part 0 is the class name, part 1 the member name and part 2 either a descriptor or a
            // classes index. The length of part 3 selects the kind of member.
            String[] parts = entry.split(encoded[ints[3]]);
            Class<?> classIn = Class.forName(parts[ints[0]]);
            String name = parts[ints[2]];
            MethodHandle methodHandle = null;
            // Kind by the length of part 3: 0 or 1 gives a static method, 2 a virtual method, 3 an
            // instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter.
            Integer num = parts[ints[4]].length();
            if (num <= ints[3]) {
                // Method descriptors are resolved with this class's loader, so the named types
                // must be visible to it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[ints[3]], PumpkinGadget.class.getClassLoader());
                if (num == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is not a descriptor but a decimal index into classes that
                // gives the field type.
                Class cl = classes[Integer.parseInt(parts[ints[3]])];
                if(num == ints[4]){
                    methodHandle = lookup.findGetter(classIn, name, cl);
                } else if(num == ints[5]){
                    methodHandle = lookup.findStaticGetter(classIn, name, cl);
                } else if(num == ints[6]){
                    methodHandle = lookup.findSetter(classIn, name, cl);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, cl);
                }
            }
            // A ConstantCallSite fixes the target, so each slot binds to one member for the life
            // of the class.
            return new ConstantCallSite(methodHandle);

        } catch (Exception e){
            // Any failure is printed and null is returned; site turns that null into a
            // BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    public PumpkinGadget() {
        // Passes two decoded strings, the number 250, the material from the slot-8 site and an
        // empty string array to Gadget. The first construction therefore links slots 1 and 8 if
        // they are not yet linked.
        super(encoded[ints[0]], ints[1], encoded[ints[2]], PumpkinGadget.pumpkinMaterial(), new String[ints[0]]);
    }

    /**
     * Each single-slot method follows this pattern: read the slot, link it on a miss through
     * bootstrapHandle and site, keep the first stored result, then call the target with
     * invokeExact. invokeExact needs the static argument and return types to match the site type
     * exactly, which is why each method has its own methodType.
     */
    private static void setGadget(Gadget gadget, LobbyPlayer lobbyPlayer) {
        var linked = Linkage.cells.get(0);
        if(linked == null) {
            // A LinkageError from linking is stored too, so later calls rethrow it instead of
            // linking again.
            try{ linked = Linkage.keep(0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null); }
            catch(LinkageError error) { linked = Linkage.keep(0, null, error); }
        }

        try { ((CallSite) linked.get()).getTarget().invokeExact(gadget, lobbyPlayer); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    /**
     * Slot 1 holds the handle for this class's static bootstrap method, found by name and
     * methodType0. Reflective failures go through failure before they are stored.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        var linked = Linkage.cells.get(1);
        if(linked == null) {
            try{ linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PumpkinGadget.class, "", methodType0()), null); }
            catch(ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); }
            catch(LinkageError error) { linked = Linkage.keep(1, null, error); }
        }

        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Bootstrap signature: (Lookup, String, MethodType) returning CallSite, matching bootstrap's
     * parameter list.
     */
    private static java.lang.invoke.MethodType methodType0() {
        java.lang.Class[] parameters = new java.lang.Class[3];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.String.class;
        parameters[2] = java.lang.invoke.MethodType.class;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * (Gadget, LobbyPlayer) returning void, the exact type that invokeExact uses in setGadget.
     */
    private static java.lang.invoke.MethodType methodType1() {
        java.lang.Class[] parameters = new java.lang.Class[2];
        parameters[0] = Gadget.class;
        parameters[1] = LobbyPlayer.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    private static Gadget getGadget(LobbyPlayer lobbyPlayer) {
        var linked = Linkage.cells.get(2);
        if(linked == null) {
            try{ linked = Linkage.keep(2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null); }
            catch(LinkageError error) { linked = Linkage.keep(2, null, error); }
        }

        // The cast to Gadget is part of the call shape that invokeExact checks against
        // methodType2's return type.
        try { return (Gadget) ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType2() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = LobbyPlayer.class;
        return java.lang.invoke.MethodType.methodType(net.galrevik.games.oldlobby.gadgets.Gadget.class, parameters);
    }

    private static void registerGadget(LobbyPlayer lobbyPlayer, Gadget gadget) {
        var linked = Linkage.cells.get(3);
        if(linked == null) {
            try{ linked = Linkage.keep(3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null); }
            catch(LinkageError error) { linked = Linkage.keep(3, null, error); }
        }

        try { ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer, gadget); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType3() {
        java.lang.Class[] parameters = new java.lang.Class[2];
        parameters[0] = LobbyPlayer.class;
        parameters[1] = Gadget.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    private static void activate(PumpkinGadget gadget, LobbyPlayer lobbyPlayer) {
        var linked = Linkage.cells.get(4);
        if(linked == null) {
            try{ linked = Linkage.keep(4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null); }
            catch(LinkageError error) { linked = Linkage.keep(4, null, error); }
        }

        try { ((CallSite) linked.get()).getTarget().invokeExact(gadget, lobbyPlayer); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType4() {
        java.lang.Class[] parameters = new java.lang.Class[2];
        parameters[0] = PumpkinGadget.class;
        parameters[1] = LobbyPlayer.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    private static void clearItem(PlayerInventory inventory, ItemStack item) {
        var linked = Linkage.cells.get(5);
        if(linked == null) {
            try{ linked = Linkage.keep(5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null); }
            catch(LinkageError error) { linked = Linkage.keep(5, null, error); }
        }

        try { ((CallSite) linked.get()).getTarget().invokeExact(inventory, item); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType5() {
        java.lang.Class[] parameters = new java.lang.Class[2];
        parameters[0] = PlayerInventory.class;
        parameters[1] = ItemStack.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    private static PlayerInventory getInventory(Player player) {
        var linked = Linkage.cells.get(6);
        if(linked == null) {
            try{ linked = Linkage.keep(6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null); }
            catch(LinkageError error) { linked = Linkage.keep(6, null, error); }
        }

        // The PlayerInventory cast must match methodType6's return type for invokeExact to accept
        // the call.
        try { return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType6() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = Player.class;
        return java.lang.invoke.MethodType.methodType(PlayerInventory.class, parameters);
    }

    private static Player getPlayer(LobbyPlayer lobbyPlayer) {
        var linked = Linkage.cells.get(7);
        if(linked == null) {
            try{ linked = Linkage.keep(7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null); }
            catch(LinkageError error) { linked = Linkage.keep(7, null, error); }
        }

        try { return (Player) ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType7() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = LobbyPlayer.class;
        return java.lang.invoke.MethodType.methodType(Player.class, parameters);
    }

    private static XMaterial pumpkinMaterial() {
        var linked = Linkage.cells.get(8);
        if(linked == null) {
            try{ linked = Linkage.keep(8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null); }
            catch(LinkageError error) { linked = Linkage.keep(8, null, error); }
        }

        // Called with no arguments. The cast to XMaterial must match methodType8's return type.
        try { return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType8() {
        java.lang.Class[] parameters = new java.lang.Class[0];
        return java.lang.invoke.MethodType.methodType(XMaterial.class, parameters);
    }

    private static void onUse(LobbyPlayer lobbyPlayer) {
        var linked = Linkage.cells.get(9);
        if(linked == null) {
            try{ linked = Linkage.keep(9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null); }
            catch(LinkageError error) { linked = Linkage.keep(9, null, error); }
        }

        try { ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer); }
        catch(Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static java.lang.invoke.MethodType methodType9() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = LobbyPlayer.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    @Override
    public void set(LobbyPlayer lobbyPlayer) {
        // First fetches the player's current gadget and passes it with the player to the slot-0
        // target. Then slot 3 receives the player and this gadget, and finally slot 4 receives
        // this gadget and the player.
        setGadget(getGadget(lobbyPlayer), lobbyPlayer);
        registerGadget(lobbyPlayer, this);
        activate(this, lobbyPlayer);
    }

    @Override
    public void unset(LobbyPlayer lobbyPlayer) {
        // Fetches the player, then that player's inventory, and passes null as the item argument
        // to the slot-5 target.
        clearItem(getInventory(getPlayer(lobbyPlayer)), null);
    }

    @Override
    public void use(LobbyPlayer lobbyPlayer) {
        // Delegates entirely to the slot-9 site.
        onUse(lobbyPlayer);

    }

}
