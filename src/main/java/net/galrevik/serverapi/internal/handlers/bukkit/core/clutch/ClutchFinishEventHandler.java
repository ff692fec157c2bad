package net.galrevik.serverapi.internal.handlers.bukkit.core.clutch;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.events.bukkit.impl.clutch.ClutchFinishEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

public class ClutchFinishEventHandler extends BukkitHandler {
    /*
    Base64-decodes the input and XORs it with the key
     */
    private static String decryptXor(String string, String key){
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder s = new StringBuilder();
        char[] keys = key.toCharArray();
        int j = ints3[0];
        for(char c : string.toCharArray()) {
            s.append((char) (c ^ keys[j % keys.length]));
            j++;
        }
        return String.valueOf(s);
    }
    /*
    DES decryption with a key derived from the digest of the given key
     */
    private static String decryptDes(String string, String key){
        try {
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec generateSecret = new SecretKeySpec(Arrays.copyOf(digest, ints3[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints3[3], generateSecret);
            byte[] bytes = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            byte[] doFinal = cipher.doFinal(bytes);
            return new String(doFinal, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /*
    Decryption using the full digest of the given key
     */
    private static String decryptDesRaw(String string, String key){
        try {
            SecretKeySpec generateSecret = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints3[3], generateSecret);
            byte[] bytes = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            byte[] doFinal = cipher.doFinal(bytes);
            return new String(doFinal, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String[] strings;
    private static Class<?>[] classes;
    private static int[] ints3;
    private static String[] strings3;
    static {
        initInts();
        initStrings();
        initNames();
    }
    private static void initInts() {
        ints3 = new int[10];
        ints3[6] = (('Q' ^ 'L') ^ ('\u008d' ^ '\u0098'));
        ints3[5] = (('\u00b8' ^ '\u00bd') & 31);
        ints3[0] = (('\u008d' ^ '\u0099') & (255-('\u00ab' ^ '\u00bf')));
        ints3[4] = ('.' ^ '*');
        ints3[7] = (('Z' ^ ' ') ^ ('î' ^ '\u0092'));
        ints3[1] = ' '>>5;
        ints3[3] = '\u0004'>>'\u0001';
        ints3[2] = '\u0006'>>'\u0001';
        ints3[8] = (('t' ^ 'P') ^ ('2' ^ '\u0011'));
        ints3[9] = ('B' ^ 'K');
    }
    private static void initStrings(){
        strings3 = new String[ints3[9]];
        strings3[ints3[0]] = decryptDes("", "");
        strings3[ints3[1]] = decryptDesRaw("", "");
        strings3[ints3[3]] = decryptDesRaw("", "");
        strings3[ints3[2]] = decryptDesRaw("", "");
        strings3[ints3[4]] = decryptDes("", "");
        strings3[ints3[5]] = decryptDesRaw("", "");
        strings3[ints3[7]] = decryptDesRaw("", "");
        strings3[ints3[8]] = decryptDesRaw("", "");
        strings3[ints3[6]] = decryptXor("", "");
    }
    private static void initNames() {
        strings = new String[ints3[6]];
        strings[ints3[4]] = strings3[ints3[1]];
        strings[ints3[3]] = strings3[ints3[3]];
        strings[ints3[5]] = strings3[ints3[2]];
        strings[ints3[7]] = strings3[ints3[4]];
        strings[ints3[0]] = strings3[ints3[5]];
        strings[ints3[2]] = strings3[ints3[7]];
        strings[ints3[1]] = strings3[ints3[8]];
        strings[ints3[8]] = strings3[ints3[6]];
        classes = new Class<?>[ints3[0]];
    }

    /*
    Resolves a call site from an encoded "owner, name, kind, descriptor" entry
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] split = strings[Integer.parseInt(name)].split(strings3[ints3[0]]);
            Class<?> key = Class.forName(split[ints3[0]]);
            String name2 = split[ints3[1]];
            MethodHandle methodHandle = null;
            int length = split[ints3[2]].length();
            if (length <= ints3[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints3[3]], ClutchFinishEventHandler.class.getClassLoader());
                if (length == ints3[3]) {
                    methodHandle = lookup.findVirtual(key, name2, methodType);
                } else {
                    methodHandle = lookup.findStatic(key, name2, methodType);
                }
            } else {
                Class<?> key2 = classes[Integer.parseInt(split[ints3[3]])];
                if (length == ints3[2]) {
                    methodHandle = lookup.findGetter(key, name2, key2);
                } else if (length == ints3[4]) {
                    methodHandle = lookup.findStaticGetter(key, name2, key2);
                } else if (length == ints3[5]) {
                    methodHandle = lookup.findSetter(key, name2, key2);
                } else {
                    methodHandle = lookup.findStaticSetter(key, name2, key2);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @EventHandler
    public void handleEvent(ClutchFinishEvent event) {
        runOnProvider(getListenerProvider(toBukkitCore(getCore())), handler -> handleClutch(handler, getPlayer(event), getClutchIndex(event), event));
    }

    @Override
    public void handleEvent(Event event) {
        handleClutchEvent(this, (ClutchFinishEvent) event);
    }

    private static void runOnProvider(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(listenerProvider, runnabled);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapMethod() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ClutchFinishEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType runType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = ListenerProvider.class;
        parameters[1] = Runnabled.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", getProviderType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ListenerProvider)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getProviderType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = BukkitCore.class;
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toBukkitCoreType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = CloudBasedCore.class;
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void handleClutch(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler bukkitHandler, BukkitAPIPlayer bukkitAPIPlayer, int n, ClutchFinishEvent clutchFinishEvent) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", handleClutchType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitHandler, bukkitAPIPlayer, n, clutchFinishEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleClutchType() {
        Class<?>[] parameters = new Class[4];
        parameters[0] = net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class;
        parameters[1] = BukkitAPIPlayer.class;
        parameters[2] = Integer.TYPE;
        parameters[3] = ClutchFinishEvent.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static BukkitAPIPlayer getPlayer(ClutchFinishEvent clutchFinishEvent) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(clutchFinishEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = ClutchFinishEvent.class;
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static int getClutchIndex(ClutchFinishEvent clutchFinishEvent) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", getClutchIndexType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(clutchFinishEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getClutchIndexType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = ClutchFinishEvent.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static void handleClutchEvent(ClutchFinishEventHandler clutchFinishEventHandler2, ClutchFinishEvent clutchFinishEvent2) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapMethod(), MethodHandles.lookup(), "", handleEventType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(clutchFinishEventHandler2, clutchFinishEvent2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleEventType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = ClutchFinishEventHandler.class;
        parameters[1] = ClutchFinishEvent.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /*
    Caches each linked call site (or its linkage failure) once per slot
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object value = methodHandle.invokeWithArguments(objectArray);
                if (value instanceof CallSite == false) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable2) throws T {
            throw (T)throwable2;
        }
    }
}
