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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SenderUtils {

    private static Class[] lookupTypes;

    public static final UUID CORE_UNIQUE_ID;

    private static String[] callSiteDescriptors;

    private static int[] constants;

    private static String[] strings;

    static {
        initConstants();
        initStrings();
        initCallSites();
        CORE_UNIQUE_ID = resolveUniqueId(strings[constants[0]]);
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = "   ".length() & ("   ".length() ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x7b ^ 0x7f;
        constants[5] = 0x23 ^ 0x26;
        constants[6] = 0xa7 ^ 0xaf;
    }

    private static String decryptWithDigestKey(String object, String string) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(string.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // mode 2 is Cipher.DECRYPT_MODE
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String object, String string) {
        object = new String(
                Base64.getDecoder().decode(
                        object.getBytes(StandardCharsets.UTF_8)
                ), StandardCharsets.UTF_8
        );
        StringBuilder sb = new StringBuilder();
        char[] keyChars = string.toCharArray();
        int keyIndex = constants[0];
        char[] chars = object.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            sb.append(
                    (char) (c ^ keyChars[keyIndex % keyChars.length])
            );
            keyIndex++;
            index++;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        strings = new String[constants[2]];
        strings[constants[0]] = decryptWithDigestKey("", "");
        strings[constants[1]] = xorDecode("", "");
        strings[constants[3]] = decryptDes("", "");
    }

    private static String decryptDes(String object, String string){
        try{
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("").digest(string.getBytes(StandardCharsets.UTF_8)),
                            constants[6]
                    ), "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKeySpec);
            return  new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(
                                    object.getBytes(StandardCharsets.UTF_8)
                            )
                    ),
                    StandardCharsets.UTF_8
            );
        }catch (Exception exc){
            exc.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the dynamic call sites; the descriptor length of the third part selects the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] split = callSiteDescriptors[Integer.parseInt(s)].split(strings[constants[1]]);
            Class<?> owner = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            int length = split[constants[2]].length();
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        SenderUtils.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                Class fieldType = lookupTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initCallSites() {
        callSiteDescriptors = new String[constants[1]];
        callSiteDescriptors[constants[0]] = strings[constants[3]];
        lookupTypes = new Class[constants[1]];
        lookupTypes[constants[0]] = UUID.class;
    }

    private static UUID resolveUniqueId(String string) {
        Linkage linkage = Linkage.cells.get(0);
        if(linkage == null){
            try{
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            }catch (LinkageError linkageError){
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle(){
        Linkage linkage = Linkage.cells.get(1);
        if(linkage == null){
            try{
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SenderUtils.class, "", bootstrapType()),
                        null);
            }catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType uniqueIdType(){
        Class<?>[] classes = {String.class};
        return MethodType.methodType(UUID.class, classes);
    }

    private static final class Linkage{

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError){
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError){
            cells.compareAndSet(
                    n,
                    null,
                    new Linkage(object, linkageError)
            );
            return cells.get(n);
        }

        Object get(){
            if(this.error != null){
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object... objects){
            try{
                Object object = methodHandle.invokeWithArguments(objects);
                if(!(object instanceof CallSite)){
                    throw new ClassCastException();
                }
                if(!((CallSite) object).getTarget().type().equals(objects[2])){
                    throw new WrongMethodTypeException();
                }
                return object;
            }catch (Error error){
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... objects){
            try{
                if((methodHandle.type().parameterCount() < 2) || (methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)){
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objects[2]).invoke(methodHandle.invokeWithArguments(objects));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException){

            //1. If the thrown exception is a LinkageError that should be relayed.
            if(reflectiveOperationException.getCause() instanceof LinkageError){
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());

            //2. If IllegalAccessException thrown
            if(reflectiveOperationException instanceof IllegalAccessException){
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            //3. If NoSuchMethodException thrown
            if(reflectiveOperationException instanceof NoSuchMethodException){
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            //4. If NoSuchFieldException thrown
            if(reflectiveOperationException instanceof NoSuchFieldException){
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;

        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable object) throws T{
            throw (T) object;
        }

    }

}
