/*
 * Handles Discord button clicks for a JDA listener by sending each step through a cached call
 * site: onButtonClick gets a Button from the event, maps it to a ButtonHelper, and passes the
 * helper and the event to a final handler. The static initializer fills the integer table, then
 * the string table, then the link table, and each step reads the table before it. bootstrap turns
 * a link-table entry into a method or field handle for those call sites. Linkage keeps each
 * resolved call site, or its linkage error, in a shared atomic array so that it is linked only
 * once.
 */
package net.galrevik.modules.discord.listeners;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.events.interaction.ButtonClickEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.Button;
import net.galrevik.modules.discord.utils.ButtonHelper;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("RawUseOfParameterizedType")
public class ButtonClickListener extends ListenerAdapter {

    /**
     * Each entry is split by a separator held in stringTable into a class name, a member name, a
     * kind marker and either a method descriptor or a classTable index; bootstrap picks the entry
     * by parsing its call-site name as a decimal index.
     */
    private static String[] linkTable;
    private static String[] stringTable;
    /**
     * Used as indices and sizes by both table initializers and by bootstrap, so it has to be
     * filled before anything else reads it.
     */
    private static int[] constants;
    /**
     * Field types looked up by the numeric fourth part of a field entry; initLinkTable creates it
     * with constants[0] slots.
     */
    private static Class[] classTable;

    static {
        // The order matters: initStringTable sizes and indexes its array from constants, and
        // initLinkTable copies from stringTable, so reordering these calls would read a null
        // array.
        ButtonClickListener.initConstants();
        ButtonClickListener.initStringTable();
        ButtonClickListener.initLinkTable();

    }

    /**
     * Its signature matches bootstrapType, (Lookup, String, MethodType) to CallSite, so
     * Linkage.site can invoke it through bootstrapHandle.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup,
                                      final String s,
                                      final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = ButtonClickListener.linkTable[Integer.parseInt(s)].split(ButtonClickListener.stringTable[ButtonClickListener.constants[0]]);
            final Class<?> clazz = Class.forName(split[ButtonClickListener.constants[0]]);
            final String s2 = split[ButtonClickListener.constants[1]];
            MethodHandle methodHandle = null;
            // The length of the third part is a kind code: with constants[3] = 2 and constants[2]
            // = 3, length 2 gives a virtual method, a shorter one a static method, and 3 or more a
            // field access.
            final int length = split[ButtonClickListener.constants[2]].length();
            if (length <= ButtonClickListener.constants[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ButtonClickListener.constants[3]], ButtonClickListener.class.getClassLoader());
                if (length == ButtonClickListener.constants[3]) {
                    methodHandle = lookup.findVirtual(clazz, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(clazz, s2, fromMethodDescriptorString);
                }
            } else {
                // For fields, the fourth part is a number indexing classTable rather than a
                // descriptor.
                final Class typeLookup = ButtonClickListener.classTable[Integer.parseInt(split[ButtonClickListener.constants[3]])];
                // Length 3 gives an instance getter; constants[4] gives a static getter,
                // constants[5] an instance setter, and any other length a static setter.
                if (length == ButtonClickListener.constants[2]) {
                    methodHandle = lookup.findGetter(clazz, s2, typeLookup);
                } else if (length == ButtonClickListener.constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, s2, typeLookup);
                } else if (length == ButtonClickListener.constants[5]) {
                    methodHandle = lookup.findSetter(clazz, s2, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, s2, typeLookup);
                }
            }
            // A ConstantCallSite never changes its target, so each call site resolves once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure the trace is printed and null is returned; Linkage.site then rejects
            // the null with a ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onButtonClick(final @NotNull ButtonClickEvent event) {
        // Each of the three steps goes through its own cached call site; a null helper ends
        // handling, and exceptions from the steps propagate unchanged through Linkage.pass.
        Button button = resolveButton(event);
        ButtonHelper helper = resolveHelper(button);
        if (helper == null) return;
        handleClick(helper, event);
    }

    private static void initLinkTable() {
        // Sized by constants[2] (3); each slot copies a stringTable entry, so initStringTable must
        // already have run.
        ButtonClickListener.linkTable = new String[ButtonClickListener.constants[2]];
        linkTable[constants[3]] = stringTable[constants[1]];
        linkTable[constants[0]] = stringTable[constants[3]];
        linkTable[constants[1]] = stringTable[constants[2]];
        ButtonClickListener.classTable = new Class[ButtonClickListener.constants[0]];
    }

    /**
     * Base64-decodes the value into text, then XORs each char with the key's chars in a cycle that
     * starts at key position constants[0]; with a three-char key, the fifth char uses key index
     * (start + 4) % 3.
     */
    private static String decodeXor(String value, String key) {
        // The XOR runs over the chars of the decoded UTF-8 text, not over raw bytes, so bytes that
        // are not valid UTF-8 become replacement chars first.
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int counter = constants[0];

        for (final char c : value.toCharArray()) {
            decoded.append((char) (c ^ keyChars[counter++ % keyChars.length]));
        }
        return String.valueOf(decoded);
    }

    private static void initStringTable() {
        // Sized by constants[4]; four slots are filled, and one of them is the separator bootstrap
        // splits on.
        ButtonClickListener.stringTable = new String[ButtonClickListener.constants[4]];
        ButtonClickListener.stringTable[ButtonClickListener.constants[0]] = decryptDes("", "");
        ButtonClickListener.stringTable[ButtonClickListener.constants[1]] = decodeXor("", "");
        ButtonClickListener.stringTable[ButtonClickListener.constants[3]] = decryptDesRaw("", "");
        ButtonClickListener.stringTable[ButtonClickListener.constants[2]] = decryptDes("", "");
    }

    /**
     * Hashes the secret, sizes the digest into a DES key, decrypts the Base64 cipher text and
     * reads the result as UTF-8, returning null after printing the trace on any failure.
     */
    private static String decryptDes(String cipherText, String mySecretKey) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("");
            // Arrays.copyOf truncates the digest, or pads it with zeros, to constants[6] bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(sha.digest(mySecretKey.getBytes(StandardCharsets.UTF_8)), ButtonClickListener.constants[6]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // constants[3] is passed as the cipher's operation mode.
            instance.init(ButtonClickListener.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        (constants = new int[7])[0] = ((0x27 ^ 0x76) & ~(0xFB ^ 0xAA));
        // constants[1] = 1, constants[2] = 3 and constants[3] = 2 come from the lengths of one,
        // three and two spaces.
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = (110 + 163 - 87 + 0 ^ 16 + 181 - 180 + 173);
        constants[5] = (0x85 ^ 0x80);
        constants[6] = (0x85 ^ 0x8D);
    }

    /**
     * Unlike decryptDes, this uses the whole digest as the key without resizing it.
     */
    private static String decryptDesRaw(String cipherText, String mySecretKey) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(mySecretKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ButtonClickListener.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    //invokeDynamic bootstrap methods

    private static ButtonHelper resolveHelper(Button button) {
        // Slots in Linkage.cells are fixed per site: 0 for the helper, 1 for the bootstrap handle,
        // 2 for the button and 3 for the click handler.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only into an empty slot, so threads racing on the first call all end
                // up using the same stored Linkage.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", helperType()), null);
            } catch (final java.lang.LinkageError e) {
                // A linkage failure is cached too, so every later call rethrows that same error
                // instead of linking again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static types to match helperType exactly, which is why
            // the result is cast to ButtonHelper here.
            return (net.galrevik.modules.discord.utils.ButtonHelper)
                ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(button);
        } catch (final Throwable e) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw Linkage.pass(e);
        }
    }

    /**
     * Resolves the static bootstrap method of this class once and caches it in slot 1 for all
     * three call sites.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                    java.lang.invoke.MethodHandles.lookup().findStatic(net.galrevik.modules.discord.listeners.ButtonClickListener.class,
                        "",
                        bootstrapType()),
                    null);
            } catch (final java.lang.ReflectiveOperationException e) {
                // Reflective failures are turned into a LinkageError so they can be cached like
                // other linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final java.lang.LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(
            java.lang.invoke.CallSite.class,
            new java.lang.Class[] {
                java.lang.invoke.MethodHandles.Lookup.class,
                java.lang.String.class,
                java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType helperType() {
        return java.lang.invoke.MethodType.methodType(
            net.galrevik.modules.discord.utils.ButtonHelper.class,
            new java.lang.Class[] {
                net.dv8tion.jda.api.interactions.components.Button.class});
    }

    /**
     * Works like resolveHelper but uses slot 2 and buttonType.
     */
    private static Button resolveButton(ButtonClickEvent event) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", buttonType()), null);
            } catch (final java.lang.LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.Button)
                ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static java.lang.invoke.MethodType buttonType() {
        return java.lang.invoke.MethodType.methodType(
            net.dv8tion.jda.api.interactions.components.Button.class,
            new java.lang.Class[] {
                net.dv8tion.jda.api.events.interaction.ButtonClickEvent.class});
    }

    /**
     * Uses slot 3 with a void handle type, so no result is returned.
     */
    private static void handleClick(ButtonHelper helper, ButtonClickEvent event) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", handleType()), null);
            } catch (final java.lang.LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(helper, event);
        } catch (final Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static java.lang.invoke.MethodType handleType() {
        return java.lang.invoke.MethodType.methodType(
            void.class,
            new java.lang.Class[] {
                net.galrevik.modules.discord.utils.ButtonHelper.class,
                net.dv8tion.jda.api.events.interaction.ButtonClickEvent.class});
    }


    //invokedynamic call site cache

    private static final class Linkage {

        /**
         * Four slots, one for each cached link above; an empty slot means that link has not been
         * tried yet.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(4);

        final Object value;

        /**
         * Set only when linking failed; get then throws it instead of returning value.
         */
        final java.lang.LinkageError error;

        Linkage(Object v, java.lang.LinkageError e) {
            this.value = v;
            this.error = e;
        }

        /**
         * compareAndSet writes only if the slot is still null and then returns whatever the slot
         * holds, which may be another thread's Linkage.
         */
        static Linkage keep(int i, Object v, java.lang.LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals the requested type p[2]; Errors pass through and any
         * other throwable becomes a BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle m, Object... p) {
            try {
                Object v = m.invokeWithArguments(p);
                if (!(v instanceof java.lang.invoke.CallSite))
                    throw new java.lang.ClassCastException();
                if (!((java.lang.invoke.CallSite) v).getTarget().type().equals(p[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return v;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle m, Object... p) {
            try {
                java.lang.invoke.MethodType t = m.type();
                if (t.parameterCount() < 2 || t.parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new java.lang.BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((Class) p[2]).invoke(m.invokeWithArguments(p));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as is; otherwise the exception
         * maps to IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or else
         * IncompatibleClassChangeError, with its cause set.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException e) {
            if (e.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError) e.getCause();
            java.lang.LinkageError r = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException)
                r = new java.lang.IllegalAccessError(e.getMessage());
            if (e instanceof java.lang.NoSuchMethodException)
                r = new java.lang.NoSuchMethodError(e.getMessage());
            if (e instanceof java.lang.NoSuchFieldException)
                r = new java.lang.NoSuchFieldError(e.getMessage());
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        @SuppressWarnings("unchecked")
        static <T extends java.lang.Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }

}
