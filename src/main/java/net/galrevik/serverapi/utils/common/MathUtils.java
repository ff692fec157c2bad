package net.galrevik.serverapi.utils.common;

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
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MathUtils {
   
   public static double round(double value, int places) {
       if (places < 0) throw new IllegalArgumentException();
   
       long factor = (long) factorSite(10.0, places);
       value = value * factor;
       long tmp = roundPlacesSite(value);
       return (double) tmp / factor;
   }

    @SuppressWarnings("unchecked")
    public static <T> T random(List<T> list) {
        try{
            return (T) randomElementSite(list, randomIndexSite(B[1], randomBoundSite(list) - B[0]));
        }catch (Exception exception){
            return null;
        }
    }

    public static double round(double d) {
        return ((double)(roundSite(d * 100.0))) / 100.0;
    }

    public static double roundToHalf(double d) { return ((double)roundToHalfSite(d*2.0)) / 2.0; }

    public static int randomInt(int minimum, int maximum) {
        if(minimum == maximum)
            return minimum;
        return randomIntSite((new Random()), maximum - minimum + B[0]) + minimum;
    }

    /**
     * Gets the mid of the array.
     * If the length is even both middle values are returned, otherwise the single middle value.
     * e.g.: { 1, 2, 3, 4, 5, 6 } => [3, 4]
     *       { 1, 2, 3, 4, 5 }    => [3]
     * @param array array of Integer values.
     * @return mid of given array.
     */
    public static int[] midArray(Object[] array) {
        int[] resultSet = new int[(array.length % B[2]) == 0 ? B[2] : B[0]];
        for(int i = B[1]; i <= ((array.length / B[2]) - ((array.length / B[2]) - ((array.length % B[2]) == 0 ? B[0] : B[1]))); i++) {
            resultSet[i] = midValueSite((Integer) (array[((array.length / B[2]) - ((array.length % B[2]) == 0 ? B[0] : B[1])) + i]));
        }
        return resultSet;
    }

    public static int floor(double d) {
        int i = ((int)d);
        return ((d < i) ? --i : i);
    }

    private final static class Linkage {

        private final Object value;
        private final LinkageError error;
        
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        private Object get() {
            if (error != null) throw error;
            return value;
        }

        private static Object site(MethodHandle bootstrap, Object... arguments) {
            Object callSite;
            try {
                callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return callSite;
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            Object constant;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                constant = MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return constant;
        }

        private static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Resolves a call site from the descriptor stored at the given index.
     * The length of the fourth descriptor part selects the kind of handle.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] elements = (callSiteDescriptors[Integer.parseInt(index)]).split(strings[B[1]]);
            String className = elements[B[1]];
            Class<?> clazz = Class.forName(className);
            String name = elements[B[0]];
            int cmdLength = elements[B[3]].length();
            MethodHandle methodHandle = null;
            if(cmdLength <= B[2]) {
                MethodType mt = MethodType.fromMethodDescriptorString(elements[B[2]], MathUtils.class.getClassLoader());
                if(cmdLength == B[2]) {
                    methodHandle = lookup.findVirtual(clazz, name, mt);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, mt);
                }
            } else {
                Class returnType = classes[Integer.parseInt(elements[B[2]])];
                if(cmdLength == B[3]) {
                    methodHandle = lookup.findGetter(clazz, name, returnType);
                } else if (cmdLength == B[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, returnType);
                } else if (cmdLength == B[5]) {
                    methodHandle = lookup.findSetter(clazz, name, returnType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, returnType);
                }
            }

            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static {

        initConstants();
        initStrings();
        initDescriptors();

    }

    private static int[] B;
    private static String[] strings;
    private static String[] callSiteDescriptors;
    private static Class[] classes;

    private static void initConstants() {
        B = new int[9];
        B[0] = 1;
        B[1] = 0;
        B[2] = 2;
        B[3] = 3;
        B[4] = 4;
        B[5] = 5;
        B[6] = 7;
        B[7] = 6;
        B[8] = 8;
    }

    private static void initStrings() {
        strings = new String[B[8]];
        strings[B[1]] = decryptDes("", "");
        strings[B[0]] = decryptBlowfish("OmCKC+abUI/HYBIbvKZM5x6Cs3Zughd466xod99uKf8URMbus3I32qaVEiDcr9MkWfIAPNpiHa/7V9cgkfwCcw==", "gpdca");
        strings[B[2]] = decryptDes("", "");
        strings[B[3]] = decryptBlowfish("LrHEkUoak4gInsEuxdPBBc/HPgPB6kOYxWOnQTLzyEsYbVfMlSVqjA==", "MebjH");
        strings[B[4]] = decryptDes("", "");
        strings[B[5]] = decryptDes("", "");
        strings[B[7]] = decryptBlowfish("dzXSXnTayoMW463j1czzqAEYhLAzuiZMZge98IKz/ws=", "bOhGd");
        strings[B[6]] = decryptDes("", "");
    }

    private static void initDescriptors() {
        callSiteDescriptors = new String[B[6]];
        callSiteDescriptors[B[3]] = strings[B[0]];
        callSiteDescriptors[B[1]] = strings[B[2]];
        callSiteDescriptors[B[7]] = strings[B[3]];
        callSiteDescriptors[B[2]] = strings[B[4]];
        callSiteDescriptors[B[0]] = strings[B[5]];
        callSiteDescriptors[B[5]] = strings[B[7]];
        callSiteDescriptors[B[4]] = strings[B[6]];
        classes = new Class[B[1]];
    }

    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), B[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(B[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptBlowfish(String obj, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(B[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static double factorSite(double p0, double p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "5", doubleBinaryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MathUtils.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType doubleBinaryType() {
        return MethodType.methodType(double.class, new Class<?>[]{double.class, double.class});
    }

    private static long roundPlacesSite(double p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", doubleToLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType doubleToLongType() {
        return MethodType.methodType(long.class, new Class<?>[]{double.class});
    }

    private static Object randomElementSite(List p0, int p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "4", listIndexType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType listIndexType() {
        return MethodType.methodType(Object.class, new Class<?>[]{List.class, int.class});
    }

    private static int randomIndexSite(int p0, int p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "3", intBinaryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType intBinaryType() {
        return MethodType.methodType(int.class, new Class<?>[]{int.class, int.class});
    }

    private static int randomBoundSite(List p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "2", listType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType listType() {
        return MethodType.methodType(int.class, new Class<?>[]{List.class});
    }

    private static long roundSite(double p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", doubleToLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static long roundToHalfSite(double p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", doubleToLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int randomIntSite(Random p0, int p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", randomIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType randomIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{Random.class, int.class});
    }

    private static int midValueSite(Integer p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "6", integerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType integerType() {
        return MethodType.methodType(int.class, new Class<?>[]{Integer.class});
    }
}
