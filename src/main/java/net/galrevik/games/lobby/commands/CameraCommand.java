package net.galrevik.games.lobby.commands;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.lobby.Lobby;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Camera;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("camera")
public class CameraCommand extends CoreCommand {
    private static String[] rawStrings;
    private static Class[] classes;
    private static int[] ints;
    private static String[] linkNames;

    static {
        initInts();
        initStrings();
        initLinkNames();
    }

    // Resolves the call site for an entry of the decoded link table (owner, name, kind and descriptor).
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String indexString, MethodType callType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] linkName = linkNames[Integer.parseInt(indexString)].split(rawStrings[ints[1]]);
            Class<?> linkClass = Class.forName(linkName[ints[1]]);
            String methodName = linkName[ints[2]];
            MethodHandle methodHandle = null;
            int length = linkName[ints[3]].length();
            if (length <= ints[4]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(linkName[ints[4]],
                        CameraCommand.class.getClassLoader());
                if (length == ints[4]) {
                    methodHandle = lookup.findVirtual(linkClass, methodName, methodType);
                } else {
                    methodHandle = lookup.findStatic(linkClass, methodName, methodType);
                }
            } else {
                Class typeLookup = classes[Integer.parseInt(linkName[ints[4]])];
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(linkClass, methodName, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findStaticGetter(linkClass, methodName, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findSetter(linkClass, methodName, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(linkClass, methodName, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        rawStrings = new String[ints[12]];
        rawStrings[ints[1]] = blowfishDecode("uwMb9lQ2uts=", "dYBIZ");
        rawStrings[ints[2]] = blowfishDecode("zNNX5fb5clFx53OJ/KJcbnWqg15xCRW/5+wOv5ajFguNzZk70Q3JDubPu/rckRFNq4URt2j6O3MEw/8zJ7OEy5+91HlxUEvlfo+D56qjzqA=",
                "OwDyQ");
        rawStrings[ints[4]] = blowfishDecode("soMe/M1SvNUWcI/37lFujO3F9H9Mr8wNaY5KbkU8BKWXCVrtbUJDyvdbfThlgiDBMLdYukY7w1uf/kBzKDHWZX7+D7GsFCNTVeNEEyG03t+pNXkX0GcIcqrxRNLAN8imwd7y/5633xqpbi9D/CytUg==",
                "zfwbq");
        rawStrings[ints[3]] = desDecode("",
                "");
        rawStrings[ints[5]] = desDecode("",
                "");
        rawStrings[ints[6]] = xorDecode("NjQGQRgtIBMbGTF/AQoZLjQADhsxfzEAGT1rFQofET8BGwo2MhdVQ3EdHAofdyIHHgosIxtAGD0jBAoZOSEbQCg0PgcLKTkiFwsoNyMXVFF4",
                "XQrok");
        rawStrings[ints[11]] = desDecode("",
                "");
        rawStrings[ints[8]] = blowfishDecode("hJaPi1hO2qFfBxWur8QBY2+EJteJCkI14EsHtTRbkRnc3oVT4GWTgkQql79cpK/L",
                "Ltunm");
        rawStrings[ints[9]] = blowfishDecode("cFa2kt0BiEEVtm/7CCkci/WpXV+e5jBpHOOthgaXvAGfujK6dY0/fjj3RL3iNf/014Sfa46+9OnxiJDu/ESIpGWlj+rvV9vocsaSw8r3owSpXhn48LnJGZ2ijr25n9JP",
                "QOnpz");
        rawStrings[ints[10]] = xorDecode("HCI4ZzAHNi09MRtpPywxBCI+KDMbaQ8lLAcjDigwFyMPJjEXfSssNzA+HywtFiI+c2s+LS0/Il0rLSckXQguIyYRM3dgDxwiOGYwBzYtPTEbaD8sMQQiPigzG2g8JSILIj5mKh83IGYCIg4cJSILIj5yeVJn",
                "rGLIC");
        rawStrings[ints[7]] = desDecode("",
                "");
    }

    private static void initLinkNames() {
        linkNames = new String[ints[7]];
        linkNames[ints[8]] = rawStrings[ints[2]];
        linkNames[ints[4]] = rawStrings[ints[4]];
        linkNames[ints[5]] = rawStrings[ints[3]];
        linkNames[ints[9]] = rawStrings[ints[5]];
        linkNames[ints[1]] = rawStrings[ints[6]];
        linkNames[ints[10]] = rawStrings[ints[11]];
        linkNames[ints[6]] = rawStrings[ints[8]];
        linkNames[ints[3]] = rawStrings[ints[9]];
        linkNames[ints[2]] = rawStrings[ints[10]];
        linkNames[ints[11]] = rawStrings[ints[7]];
        classes = new Class[ints[1]];
    }

    private static String xorDecode(String toDecode, String key) {
        toDecode = new String(Base64.getDecoder().decode(toDecode.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] argCharArray = key.toCharArray();
        int keyLength = ints[1];
        char[] toDecodeCharArray = toDecode.toCharArray();
        int toDecodeCharLength = toDecodeCharArray.length;
        int forIndex = ints[1];
        while (forIndex < toDecodeCharLength) {
            char c = toDecodeCharArray[forIndex];
            sb.append((char) (c ^ argCharArray[keyLength % argCharArray.length]));
            keyLength++;
            forIndex++;
        }
        return String.valueOf(sb);
    }

    private static String blowfishDecode(String toDecode, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "Blowfish");
            Cipher blowFish = Cipher.getInstance("Blowfish");
            blowFish.init(ints[4], keySpec);

            return new String(
                    blowFish.doFinal(Base64.getDecoder().decode(toDecode.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private static void initInts() {
        ints = new int[13];
        ints[0] = -(~0x4e80 & 0x7eac) & (~0x4004 & 0x77ff);
        ints[1] = (0x16 ^ 0x57 ^ (0xd3 ^ 0x80)) & (0x47 ^ 0x43 ^ (0x1c ^ 0xa) ^ -" ".length());
        ints[2] = " ".length();
        ints[3] = "   ".length();
        ints[4] = "  ".length();
        ints[5] = 0x19 ^ 0x51 ^ (0xd5 ^ 0x99);
        ints[6] = 123 + 109 - 116 + 24 ^ 80 + 26 - 45 + 76;
        ints[7] = 0x47 ^ 0x4d;
        ints[8] = 0x3d ^ 0x3a;
        ints[9] = 0xe ^ 6;
        ints[10] = 0xcd ^ 0xc4;
        ints[11] = 0x87 ^ 0x81;
        ints[12] = 92 + 114 - 125 + 120 ^ 160 + 105 - 254 + 183;
    }

    private static String desDecode(String toDecode, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)),
                            ints[9]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(toDecode.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Default
    public void onDefault(CommandSender sender) {
        BukkitAPIPlayer player = getBukkitPlayer(getPlayer(getCore(), sender));
        List<Location> locations = new ArrayList<>();
        addLocation(locations, getLocation(toBukkitPlayer(player)));
        addAll(locations, getLocationList(getLobby()));
        Camera camera = new Camera(player, locations);
        openCamera(camera, ints[0]);
    }

    private static BukkitAPIPlayer getBukkitPlayer(APIPlayer player) {
        Linkage linked = (Linkage) Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "2",
                        getBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = (Linkage) Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CameraCommand.class, "bootstrap",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linked = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType getBukkitPlayerType() {
        Class<?>[] params = {
                APIPlayer.class
        };
        return MethodType.methodType(BukkitAPIPlayer.class,
                params);
    }

    private static APIPlayer getPlayer(CloudBasedCore core,
                                       Object object) {
        Linkage linked = (Linkage) Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1",
                        getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] params = {
                CloudBasedCore.class, Object.class
        };
        return MethodType.methodType(APIPlayer.class,
                params);
    }

    private static CloudBasedCore getCore() {
        Linkage linked = (Linkage) Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0",
                        getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] params = {
        };
        return MethodType.methodType(CloudBasedCore.class, params);
    }

    private static boolean addLocation(List list, Object object) {
        Linkage linked = (Linkage) Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "5",
                        addLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addLocationType() {
        Class<?>[] params = {
                List.class, Object.class
        };
        return MethodType.methodType(boolean.class,
                params);
    }

    private static Location getLocation(Player player) {
        Linkage linked = (Linkage) Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "4",
                        getLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getLocationType() {
        Class<?>[] params = {
                Player.class
        };
        return MethodType.methodType(Location.class,
                params);
    }

    private static Player toBukkitPlayer(BukkitAPIPlayer player) {
        Linkage linked = (Linkage) Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "3",
                        toBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toBukkitPlayerType() {
        Class<?>[] params = {
                BukkitAPIPlayer.class
        };
        return MethodType.methodType(Player.class,
                params);
    }

    private static boolean addAll(List list, Collection collection) {
        Linkage linked = (Linkage) Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "8",
                        addAllType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addAllType() {
        Class<?>[] params = {
                List.class, Collection.class
        };
        return MethodType.methodType(boolean.class,
                params);
    }

    private static LinkedList getLocationList(Lobby lobby) {
        Linkage linked = (Linkage) Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "7",
                        getLocationListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (LinkedList) ((CallSite) linked.get()).getTarget().invokeExact(lobby);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getLocationListType() {
        Class<?>[] params = {
                Lobby.class
        };
        return MethodType.methodType(LinkedList.class,
                params);
    }

    private static Lobby getLobby() {
        Linkage linked = (Linkage) Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "6",
                        getLobbyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Lobby) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getLobbyType() {
        Class<?>[] params = {
        };
        return MethodType.methodType(Lobby.class, params);
    }

    private static void openCamera(Camera camera,
                                   int duration) {
        Linkage linked = (Linkage) Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "9",
                        openCameraType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(camera, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType openCameraType() {
        Class<?>[] params = {
                Camera.class, int.class
        };
        return MethodType.methodType(void.class, params);
    }

    // Caches each linked call site (or its linkage failure) once per cell.
    private static final class Linkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell,
                            Object value, LinkageError error) {
            cells.compareAndSet(cell, null,
                    new Linkage(value, error));
            return (Linkage) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class) arguments[2]);
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if ((thrown.getCause() instanceof LinkageError)) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(
                    thrown.getMessage());
            if ((thrown instanceof IllegalAccessException)) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null
                    ? thrown
                    : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
