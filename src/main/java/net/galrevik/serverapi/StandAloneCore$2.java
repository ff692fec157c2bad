/*
 * A timer task that, on each run, gets a Runnable from one lazily linked handle and passes it to a
 * second linked handle of type (Runnable)void. Both calls happen on the thread that calls run.
 * Three Linkage cells hold the invokeRunnable site, the bootstrap handle and the getRunnable site.
 * The static initializer fills ints, then strings, then descriptors and classes, and bootstrap
 * reads those tables to turn a descriptor into a handle. A linking failure is stored in its cell
 * and rethrown on every later call.
 */
package net.galrevik.serverapi;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class StandAloneCore$2 extends TimerTask {

    /**
     * strings[0] is the separator used by bootstrap, and the other filled entries become
     * descriptors.
     */
    private static String[] strings;
    private static Class[] classes;
    /**
     * bootstrap parses a call-site name as a decimal index into this array.
     */
    private static String[] descriptors;
    /**
     * ints[2] is 3 and ints[3] is 2, and every size and index in this class goes through this
     * table.
     */
    private static int[] ints;
    /**
     * this$0 and val$runnable are set only in the constructor. run passes the whole task to
     * getRunnable instead of reading them.
     */
    public final StandAloneCore this$0;
    public final Runnable val$runnable;

    static {
        // The order matters, because each init reads the table filled before it.
        initInts();
        initStrings();
        initDescriptorsAndClasses();
    }

    public StandAloneCore$2(StandAloneCore core, Runnable runnable)
    {
        this.this$0 = core;
        this.val$runnable = runnable;
    }

    private static void initDescriptorsAndClasses() {
        // There are ints[3] = 2 slots. Slot 1 comes from strings[1] and slot 0 from strings[2]. In
        // classes, field index 0 names StandAloneCore and 1 names Runnable.
        descriptors = new String[ints[3]];
        descriptors[ints[1]] = strings[ints[1]];
        descriptors[ints[0]] = strings[ints[3]];
        classes = new Class[ints[3]];
        classes[ints[1]] = Runnable.class;
        classes[ints[0]] = StandAloneCore.class;
    }

    @Override
    public void run() {
        // getRunnable runs first, as the argument. No thread is started, so run returns only after
        // the second handle does.
        invokeRunnable(getRunnable(this));
    }

    private static void initStrings() {
        // strings has ints[2] = 3 slots, and all three are written.
        strings = new String[ints[2]];
        strings[ints[0]] = decrypt("", "");
        strings[ints[1]] = decrypt("", "");
        strings[ints[3]] = decrypt("", "");
    }

    private static String decrypt(String encrypted, String key) {
        try {
            // The whole digest becomes the key bytes, and nothing trims it to a fixed length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(ints[3], keySpec);
            // The input is Base64 text. The decoded bytes are deciphered and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure leaves null in the table instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        ints = new int[6];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
    }

    // Resolves an encoded member descriptor into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Splitting gives the owner class name, the member name, a method descriptor or
            // classes index, and a marker. Only the marker's length matters: 2 is findVirtual, 0
            // or 1 findStatic, 3 a getter, 4 a static getter, 5 a setter, and 6 or more a static
            // setter.
            String[] parts = descriptors[Integer.parseInt(index)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle = null;
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                // Types in the descriptor string resolve through this class's own loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], StandAloneCore$2.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                // For fields the third part is a decimal index into classes, so "0" picks
                // StandAloneCore.
                Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A constant call site keeps one target, so the cached site always calls the same
            // handle.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // site treats null as not a CallSite and raises BootstrapMethodError, which the caller
            // caches.
            e.printStackTrace();
            return null;
        }
    }

    private static void invokeRunnable(Runnable runnable) {
        // Cell ints[0] = 0 holds this site. Concurrent linkers agree because keep stores only the
        // first result.
        Linkage linked = Linkage.cells.get(ints[0]);
        if (linked == null) {
            try {
                // The expected type is (Runnable)void, and site rejects a target of any other
                // type.
                linked = Linkage.keep(ints[0], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeRunnableType()), null);
            } catch (LinkageError error) {
                // The error is kept, so later runs rethrow it without relinking.
                linked = Linkage.keep(ints[0], null, error);
            }
        }

        // With no cast and a Runnable argument, the call type is (Runnable)void, and invokeExact
        // requires that exact match.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(runnable);
        } catch (Throwable thrown) {
            // pass rethrows unchanged, including checked throwables.
            throw Linkage.pass(thrown);
        }

    }

    private static MethodHandle bootstrapHandle() {
        // Cell ints[1] = 1 keeps the bootstrap handle, which both call sites reuse.
        Linkage linked = Linkage.cells.get(ints[1]);
        if (linked == null) {
            try {
                linked = Linkage.keep(ints[1], MethodHandles.lookup().findStatic(StandAloneCore$2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Lookup exceptions become the matching LinkageError through failure.
                linked = Linkage.keep(ints[1], null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(ints[1], null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = MethodHandles.Lookup.class;
        parameters[ints[1]] = String.class;
        // The result is (Lookup, String, MethodType)CallSite, the signature that bootstrap has.
        parameters[ints[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType invokeRunnableType() {
        Class<?>[] parameters = new Class<?>[]{Runnable.class};
        // Void.TYPE is the class object for void.
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static Runnable getRunnable(StandAloneCore$2 task) {
        // Cell ints[3] = 2 holds the getRunnable site.
        Linkage linked = Linkage.cells.get(ints[3]);
        if (linked == null) {
            try {
                linked = Linkage.keep(ints[3], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getRunnableType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(ints[3], null, error);
            }
        }

        try {
            // The cast and argument make the call type (StandAloneCore$2)Runnable, matching
            // getRunnableType.
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    private static MethodType getRunnableType() {
        Class<?>[] parameters = new Class<?>[]{StandAloneCore$2.class};
        return MethodType.methodType(Runnable.class, parameters);
    }

    // Lazily linked call sites, one cell per site.
    private static final class Linkage {
        /**
         * Cell 0 holds the invokeRunnable site, cell 1 the bootstrap handle, and cell 2 the
         * getRunnable site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty cell is filled, and the stored Linkage is returned even if another
            // thread put it there.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Each Linkage holds either a value or an error. If it holds an error, every get
            // throws it.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the expected MethodType, which the target's type must equal.
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused as is. Otherwise IncompatibleClassChangeError is
            // replaced by the error matching the exception's class, with the cause set to the
            // exception's cause or, failing that, the exception itself.
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if(thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <X extends Throwable> RuntimeException pass(Throwable thrown) throws X {
            // The cast to the erased X is unchecked, so any throwable leaves without a throws
            // clause. The return type lets callers write throw pass(t).
            throw (X) thrown;
        }
    }
}
