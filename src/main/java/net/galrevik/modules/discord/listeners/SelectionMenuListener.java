/*
 * Reacts to Discord selection-menu interactions by reading the menu from the event, mapping it to
 * a SelectionMenuHelper and, if one is found, passing the event to it. Those three steps run
 * through method handles rather than direct calls. Each handle is linked on first use by
 * bootstrap, which reads a member description from stringConsts. The resulting CallSite, or the
 * LinkageError raised while linking it, is cached per slot in Linkage.cells. The static tables
 * must be built in the order shown, since each later table indexes or copies an earlier one.
 */
package net.galrevik.modules.discord.listeners;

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

import net.dv8tion.jda.api.events.interaction.SelectionMenuEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.selections.SelectionMenu;
import net.galrevik.modules.discord.utils.SelectionMenuHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Each of the three interaction steps has its own private static wrapper, and each wrapper owns
 * one fixed slot of Linkage.cells.
 */
public class SelectionMenuListener extends ListenerAdapter {
    /**
     * Small integers used as array indices, array sizes, the cipher mode and the DES key length;
     * every other table depends on them.
     */
    private static int[] intConsts;
    /**
     * Member descriptions, one per call site, addressed by the site index string passed to
     * bootstrap.
     */
    private static String[] stringConsts;
    /**
     * Field types looked up by index for getter and setter descriptions in bootstrap.
     */
    private static Class[] classConsts;
    /**
     * Plain strings decrypted once at class load, including the separator that bootstrap splits
     * descriptions on.
     */
    private static String[] decodedStrings;

    static {
        // intConsts must be filled first, because both decrypt helpers and the array sizes below
        // read it.
        SelectionMenuListener.initIntConsts();
        SelectionMenuListener.initDecodedStrings();
        SelectionMenuListener.initStringConsts();
    }

    // Decrypts a Base64 Blowfish string whose key is the MD5 digest of the password.
    private static String decryptBlowfish(String s, String password) {
        try {
            // The whole MD5 digest becomes the Blowfish key, so the key length is fixed by the
            // digest rather than by the password length.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher desCipher = Cipher.getInstance("Blowfish");
            desCipher.init(intConsts[3], key);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, prints the trace and
            // yields null instead of throwing.
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onSelectionMenu(@NotNull SelectionMenuEvent event) {

        // Two linked calls in a row: the first extracts the menu from the event, and the second
        // maps that menu to its helper.
        SelectionMenuHelper helper = resolveHelper(getSelectionMenu(event));
        // A menu with no matching helper is ignored, and the event is left unanswered by this
        // listener.
        if (helper == null)
            return;

        // The helper receives the full event rather than only the menu, so it can read the
        // selection and reply.
        invokeHelper(helper, event);

    }

    private static void initDecodedStrings() {
        // Entries are filled by explicit index, so the order of the assignments below does not
        // matter, but every slot later read must be written here.
        decodedStrings = new String[intConsts[4]];
        decodedStrings[intConsts[0]] = SelectionMenuListener.decryptDes("0sF+ZNqYGZM=", "CcjOv");
        decodedStrings[intConsts[1]] = SelectionMenuListener.decryptBlowfish("VoGGeIxIFp2NrFxEX8fQRh/Sfp1QWEmdCXHbmf6JBWRvWWUEdZ+noOvRrrQ24DtJ3sEXyYzjMAdXRsg1nuSnrO8WRkV/CdZAvSsBFRFHEty36rJKu0Yh3vD912W/7aZdKxDbimDv2RaMwBFc2h3NvpkQqhFA96zqLZ2KVKA6e4jfE6BY4Luad+8WRkV/CdZAM74uBW0ZR/o=", "uwTDN");
        decodedStrings[intConsts[3]] = SelectionMenuListener.decryptDes("NGIoUb3GVmixiwIUQ7nYKirnKO/PwiAURJuZoqGBRQe3sa4r8tk4xSjeWO4oJ6PSlSK0XoToamscrxqi2rxaCLt+n19K0uYGCiAN+p41hMhAm+GeAzNy5N7rsbxGHwQuQFv0xymSzusX5SG5PE/4kku7Rw9u9JcKfjrybe0/8vUlJnkzuTFa4w==", "NIHOt");
        decodedStrings[intConsts[2]] = SelectionMenuListener.decryptBlowfish("gF6jQ/sypFfz5xPbF29ua8IW0tcTktMVCBfA3VmTRE7WhLNT23jZcfgUOVIxnMVLc7eTlF900CjEodalX+8+02HnyTpznoT1TGXZU7b+Y8DUobDWNqGuk7Vw6x55glqV5TC/bEmspkNXooegSCFUD+ckYIY8ezpiWguk/RhKF7Vd45TRYVXnbcvVeRTAkorTQGTdnao3eh5Zx5x9Ttpmu4uGjZXiU3TWo/kH7Lo3rCbeQDrtQ6B7/EJasN6FQUIW", "lUqVy");
    }

    private static void initIntConsts() {
        intConsts = new int[7];
        intConsts[0] = (0x5 ^ 0x3) & ~(0xAB ^ 0xAD);
        intConsts[1] = " ".length();
        intConsts[2] = "   ".length();
        intConsts[3] = "  ".length();
        intConsts[4] = 0xBA ^ 0xBE;
        intConsts[5] = 0x24 ^ 0x1E ^ (0x31 ^ 0xE);
        intConsts[6] = 16 ^ 24;
    }

    private static void initStringConsts() {
        // Built from decodedStrings, so initDecodedStrings must already have run.
        stringConsts = new String[intConsts[2]];
        stringConsts[intConsts[0]] = decodedStrings[intConsts[1]];
        stringConsts[intConsts[3]] = decodedStrings[intConsts[3]];
        stringConsts[intConsts[1]] = decodedStrings[intConsts[2]];
        // Sized from intConsts like every other table, so bootstrap's getter and setter branches
        // can only index within that length.
        classConsts = new Class[intConsts[0]];
    }

    private static SelectionMenuHelper resolveHelper(SelectionMenu menu) {
        // Slot 0 caches the helper-lookup call site, and a null slot means it has not been linked
        // yet.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // Site index "1" selects the stringConsts entry, and helperType is the exact type
                // the linked target must have.
                cell = Linkage.keep(0, Linkage.bootstrap(
                    resolveBootstrapHandle(), MethodHandles.lookup(), "1", helperType()), null);
            } catch (LinkageError ex) {
                // A linking failure is cached too, so every later call rethrows the same error
                // instead of linking again.
                cell = Linkage.keep(0, null, ex);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match the target exactly; the cast and
            // the SelectionMenu argument give (SelectionMenu)SelectionMenuHelper, which is the
            // same as helperType.
            return (SelectionMenuHelper) ((CallSite) cell.get()).getTarget().invokeExact(menu);
        } catch (Throwable tt) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(tt);
        }
    }

    private static MethodHandle resolveBootstrapHandle() {
        // Slot 1 holds the handle to bootstrap itself, shared by all three call sites, so the
        // reflective lookup happens once.
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup()
                    .findStatic(SelectionMenuListener.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective exceptions are turned into the matching LinkageError, so the cache
                // only ever stores errors of that kind.
                cell = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                cell = Linkage.keep(1, null, ex);
            }
        }
        // get either returns the handle or rethrows the cached error.
        return (MethodHandle) cell.get();
    }

    // Bootstrap method: resolves the call site described by the indexed entry of stringConsts.
    private static CallSite bootstrap(
            MethodHandles.Lookup lookup, String siteIndex, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site index string is parsed as an int into stringConsts, and the entry is then
            // split into fields by a decrypted separator.
            String[] buffer = stringConsts[Integer
                    .parseInt(siteIndex)]
                    .split(decodedStrings[intConsts[0]]);
            // The first field is a class name, loaded with Class.forName, so it must be a binary
            // name that this class's loader can see.
            Class<?> clazz = Class.forName(buffer[intConsts[0]]);
            String methodName = buffer[intConsts[1]];
            MethodHandle MH = null;
            // Only the length of the third field matters, and it chooses what kind of member the
            // handle refers to.
            int type = buffer[intConsts[2]].length();
            // Short kind fields describe methods, whose fourth field is a JVM method descriptor;
            // longer ones describe fields, whose fourth field indexes classConsts.
            if (type <= intConsts[3]) {
                MethodType MT = MethodType.fromMethodDescriptorString(
                        buffer[intConsts[3]], SelectionMenuListener.class.getClassLoader());
                // Virtual handles take the receiver as an extra first parameter, and that is why
                // voidHelperType begins with SelectionMenuHelper.
                if (type == intConsts[3]) {
                    MH = lookup.findVirtual(clazz, methodName, MT);
                } else {
                    MH = lookup.findStatic(clazz, methodName, MT);
                }
            } else {
                Class<?> returnClass = classConsts[Integer.parseInt(buffer[intConsts[3]])];
                if (type == intConsts[2]) {
                    MH = lookup.findGetter(clazz, methodName, returnClass);
                } else if (type == intConsts[4]) {
                    MH = lookup.findStaticGetter(clazz, methodName, returnClass);
                } else if (type == intConsts[5]) {
                    MH = lookup.findSetter(clazz, methodName, returnClass);
                } else {
                    MH = lookup.findStaticSetter(clazz, methodName, returnClass);
                }
            }
            // A ConstantCallSite fixes the target for good, so caching the site in Linkage can
            // never go stale.
            return new ConstantCallSite(MH);
        } catch (Exception ex) {
            // If parsing or lookup fails, null is returned, and Linkage.bootstrap then rejects it
            // as a ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static MethodType bootstrapType() {
        // These parameters match the bootstrap signature exactly; findStatic fails with
        // NoSuchMethodException if the two drift apart.
        Class<?>[] classes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType helperType() {
        Class<?>[] classes = {SelectionMenu.class};
        return MethodType.methodType(SelectionMenuHelper.class, classes);
    }

    // Decrypts a Base64 DES string whose key is the first 8 bytes of the MD5 digest of the password.
    private static String decryptDes(String s, String password) {
        try {
            // DES takes an 8-byte key, so the 16-byte MD5 digest is cut down with Arrays.copyOf to
            // the length held in intConsts.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), intConsts[6]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(intConsts[3], key);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SelectionMenu getSelectionMenu(SelectionMenuEvent event) {
        // Slot 2 caches the call site that reads the menu from the event, linked from site index
        // "0".
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.bootstrap(
                    resolveBootstrapHandle(), MethodHandles.lookup(), "0", menuType()), null);
            } catch (LinkageError ex) {
                cell = Linkage.keep(2, null, ex);
            }
        }
        try {
            // The SelectionMenu cast and the event argument make the exact type menuType, as
            // invokeExact requires.
            return (SelectionMenu) ((CallSite) cell.get()).getTarget().invokeExact(event);
        } catch (Throwable tt) {
            throw Linkage.pass(tt);
        }
    }

    private static MethodType menuType() {
        Class<?>[] classes = {SelectionMenuEvent.class};
        return MethodType.methodType(SelectionMenu.class, classes);
    }

    private static void invokeHelper(SelectionMenuHelper helper, SelectionMenuEvent event) {
        // Slot 3 caches the call site that hands the event to the helper, linked from site index
        // "2".
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.bootstrap(
                    resolveBootstrapHandle(), MethodHandles.lookup(), "2", voidHelperType()), null);
            } catch (LinkageError ex) {
                cell = Linkage.keep(3, null, ex);
            }
        }
        // The call has no result, so the symbolic return type is void, which matches
        // voidHelperType.
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(helper, event);
        } catch (Throwable tt) {
            throw Linkage.pass(tt);
        }
    }

    private static MethodType voidHelperType() {
        Class<?>[] classes = {SelectionMenuHelper.class, SelectionMenuEvent.class};
        return MethodType.methodType(void.class, classes);
    }

    // Caches each linked call site (or the error from linking it) once per slot.
    private static final class Linkage {

        /**
         * One slot per call site or handle: 0 is the helper lookup, 1 the bootstrap handle, 2 the
         * menu read and 3 the helper call.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet lets only the first thread publish a slot; a thread that loses the
            // race gets the winner's cell back, so all callers share one site.
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        Object get() {
            // A cached failure is rethrown on every access instead of being retried.
            if (error != null)
                throw error;
            return value;
        }

        static Object bootstrap(MethodHandle bsm, Object... args) {
            Object out;
            try {
                // args are passed in bootstrap's order: handle lookup, site index string, expected
                // type.
                out = bsm.invokeWithArguments(args);
                if (!(out instanceof CallSite))
                    throw new ClassCastException();
                // The target type must equal the expected MethodType passed as args[2], or the
                // invokeExact calls in the wrappers would fail.
                if (!((CallSite) out).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
            } catch (Error e) {
                // Errors pass through unchanged, while checked and runtime exceptions are wrapped
                // in BootstrapMethodError, which is itself a LinkageError and therefore cacheable.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
            return out;
        }

        static Object constant(MethodHandle bsm, Object... args) {
            Object out;
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                out = MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
            return out;
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it stands instead of being
            // wrapped.
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            // IncompatibleClassChangeError is the fallback; the checks below replace it with a
            // more specific error for access, method and field failures.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                error = new NoSuchFieldError(ex.getMessage());
            // The original exception, or its cause when it has one, is attached so the stack trace
            // still shows the reflective failure.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            // The unchecked cast to T erases at runtime, so any Throwable escapes without a throws
            // clause; the declared RuntimeException return only lets callers write throw
            // pass(...).
            throw (T) x;
        }
    }
}
