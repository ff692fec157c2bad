package net.galrevik.xversions.particles;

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

import org.bukkit.scheduler.BukkitRunnable;

class XParticle$14 extends BukkitRunnable {

    // Field names are resolved by name through the encrypted link entries.
    public final ParticleDisplay val$rain;
    public final ParticleDisplay val$cloud;
    private static String[] linkNames;
    private static int[] ints;
    private static Class<?>[] classes;
    private static String[] strings;

    public XParticle$14( ParticleDisplay cloud,  ParticleDisplay rain) {
        this.val$cloud = cloud;
        this.val$rain = rain;
    }

    @Override
    public void run() {
        runFirst(bootstrapDisplayFromThis(this));
        runSecond(bootstrapDisplayFromThisSecond(this));
    }

    private static void initStrings() {
        strings = new String[ints[4]];
        strings[ints[0]] = decryptBlowfish("", "");
        strings[ints[1]] = decryptDes("IXOlw0Dksfouzm/JwRCFxB/7xddiNBwS/ON675xIZ0SvtXjlA+lM3oRSiSQ/FOTN27hLX9FOIUXRcryR6DGrwg==", "mJXVE");
        strings[ints[3]] = decryptBlowfish("", "");
        strings[ints[2]] = decryptBlowfish("", "");
    }

    private static void initLinkNames() {
        linkNames = new String[ints[2]];
        linkNames[ints[3]] = strings[ints[1]];
        linkNames[ints[0]] = strings[ints[3]];
        linkNames[ints[1]] = strings[ints[2]];
        classes = new Class[ints[1]];
        classes[ints[0]] = ParticleDisplay.class;
    }

    private static void initInts() {
        ints = new int[7];
        ints[0] = (0x86 ^ 0x82) & ~(0x10 ^ 0x14);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x7D ^ 0x79;
        ints[5] = 0x74 ^ 0x71;
        ints[6] = (98 + 153 - 147 + 63 ^ 162 + 165 - 180 + 28);
    }

    static {
        XParticle$14.initInts();
        XParticle$14.initStrings();
        XParticle$14.initLinkNames();
    }

    private static String decryptDes(String base64, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], key);
            byte[] decryptedData = cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptBlowfish(String base64, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(ints[3], key);
            byte[] decryptedData = cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Bootstrap: resolves a method or field handle from the link entry selected by the call site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType samMethodDescriptor) throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] instructionLink = linkNames[Integer.parseInt(invokedName)].split(XParticle$14.strings[ints[0]]);
            Class<?> cls = Class.forName(instructionLink[ints[0]]);
            String methodName = instructionLink[ints[1]];
            MethodHandle method = null;

            int mode = instructionLink[ints[2]].length();
            if (mode <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(instructionLink[ints[3]], XParticle$14.class.getClassLoader());

                if (mode == ints[3]) {
                    method = lookup.findVirtual(cls, methodName, methodType);
                } else {
                    method = lookup.findStatic(cls, methodName, methodType);
                }
            } else {
                Class<?> fieldType = classes[Integer.parseInt(instructionLink[ints[3]])];

                if (mode == ints[2]) {
                    method = lookup.findGetter(cls, methodName, fieldType);
                } else if (mode == ints[4]) {
                    method = lookup.findStaticGetter(cls, methodName, fieldType);
                } else if (mode == ints[5]) {
                    method = lookup.findSetter(cls, methodName, fieldType);
                } else {
                    method = lookup.findStaticSetter(cls, methodName, fieldType);
                }
            }
            return new ConstantCallSite(method);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null)
                throw this.error;

            return this.value;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));

            return cells.get(index);
        }

        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);

                if(!(result instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();

                return result;
            } catch(Error throwable) {
                throw throwable;
            } catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                MethodType descriptor = handle.type();

                if (descriptor.parameterCount() < 2 || descriptor.parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                Class<?> type = (Class<?>) arguments[2];

                return MethodHandles.identity(type).invoke(handle.invokeWithArguments(arguments));
            } catch (Error throwable) {
                throw throwable;
            } catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if(exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();

            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());

            if(exception instanceof IllegalAccessException)
                result = new IllegalAccessError(exception.getMessage());

            if(exception instanceof NoSuchMethodException)
                result = new NoSuchMethodError(exception.getMessage());

            if(exception instanceof NoSuchFieldException)
                result = new NoSuchFieldError(exception.getMessage());

            result.initCause(exception.getCause() == null ? exception : exception.getCause());

            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);

        if(cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$14.class, "bootstrap", bootstrapType()), null);
            } catch(ReflectiveOperationException exception) {
                cell = Linkage.keep(1, null, Linkage.failure(exception));
            } catch(LinkageError e) {
                cell = Linkage.keep(1,null, e);
            }
        }

        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static void runFirst(ParticleDisplay display) {
        Linkage cell = Linkage.cells.get(0);

        if(cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", voidDisplayType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(0,null, e);
            }
        }

        try {
            ((CallSite) cell.get()).getTarget().invokeExact(display);
        } catch(Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidDisplayType() {
        return MethodType.methodType(void.class, ParticleDisplay.class);
    }

    private static ParticleDisplay bootstrapDisplayFromThis(XParticle$14 self) {
        Linkage cell = Linkage.cells.get(2);

        if(cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", displayFromXType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(2,null, e);
            }
        }

        try {
            return (ParticleDisplay) ((CallSite) cell.get()).getTarget().invokeExact(self);
        } catch(Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType displayFromXType() {
        return MethodType.methodType(ParticleDisplay.class, XParticle$14.class);
    }

    private static void runSecond(ParticleDisplay display) {
        Linkage cell = Linkage.cells.get(3);

        if(cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", voidDisplayType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(3,null, e);
            }
        }

        try {
            ((CallSite) cell.get()).getTarget().invokeExact(display);
        } catch(Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ParticleDisplay bootstrapDisplayFromThisSecond(XParticle$14 self) {
        Linkage cell = Linkage.cells.get(4);

        if(cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "2", displayFromXType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(4,null, e);
            }
        }

        try {
            return (ParticleDisplay) ((CallSite) cell.get()).getTarget().invokeExact(self);
        } catch(Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

}
