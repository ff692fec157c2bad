/*
 * Builds a statistics display: the constructor fills two location lists and then creates and shows
 * a StatisticsWall built over them, and four getters expose the map, wall and lists. Almost every
 * field read, list add, map lookup, StringBuilder step and wall call goes through a private static
 * link method. On first use, that method resolves a handle of a fixed type through the bootstrap
 * method and caches the result in the Linkage cell with its own index. The static initializer must
 * build intConstants, then stringConstants, then bootstrapDescriptors and bootstrapClasses,
 * because each step indexes the arrays built before it.
 */
package net.galrevik.games.oldlobby;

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
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.statistics.StatisticsWall;

import org.bukkit.Location;

public class GlobalStatsDisplay {

    /**
     * Field types for field-access descriptors; bootstrap indexes this array with the number
     * parsed from a descriptor's type part. Only the slots at intConstants[2], [3] and [0] are
     * filled, so a descriptor naming any other slot gets a null field type.
     */
    private static Class[] bootstrapClasses;
    /**
     * Decoded strings: descriptor texts, the separator bootstrap splits on, the key prefixes used
     * in the constructor loop, and StatisticsWall constructor arguments. A slot stays null when
     * decryptDigest or decryptDes fails.
     */
    private static String[] stringConstants;
    /**
     * Indexed by a call-site name parsed as a decimal int. Each entry splits into an owner class
     * name, a member name, a method descriptor or bootstrapClasses index, and a kind string whose
     * length picks the lookup.
     */
    private static String[] bootstrapDescriptors;
    /**
     * Starts empty for every instance; the constructor adds Location values only to lists that it
     * obtains from this instance through linked handles.
     */
    public final LinkedList<Location> hologramLocations = new LinkedList<>();
    public final LinkedList<Location> headLocations = new LinkedList<>();
    /**
     * Assigned straight from the constructor argument without a null check, before any linked call
     * runs.
     */
    public final Map map;
    /**
     * Set once, in the constructor, only after its loop has filled the lists that are passed in.
     */
    public final StatisticsWall wall;

    /**
     * Indices and sizes read by every other initializer and method, so it must be filled first.
     */
    private static int[] intConstants;

    static {
        // Order matters: strings are stored at slots taken from intConstants, and descriptors are
        // copied from strings.
        initIntConstants();
        initStringConstants();
        initBootstrapDescriptors();
    }

    /**
     * Hashes the key's UTF-8 bytes and uses the whole digest as key material, then Base64-decodes
     * the input and runs it through the cipher in mode intConstants[3], the same mode decryptDes
     * uses.
     */
    private static String decryptDigest(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            byte[] decode = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decode), StandardCharsets.UTF_8);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same flow as decryptDigest, but Arrays.copyOf cuts the digest to intConstants[10] bytes, or
     * zero-pads it if the digest is shorter, before using it as a DES key.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // DES reads its key from the first eight bytes, so too short an array makes init throw
            // and land in the catch below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            byte[] decode = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decode), StandardCharsets.UTF_8);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Copies decoded strings into descriptor slots in a scrambled order. Every index must fall
     * below intConstants[6] or intConstants[4], or class loading fails with an index error.
     */
    private static void initBootstrapDescriptors() {
        bootstrapDescriptors = new String[intConstants[6]];
        bootstrapDescriptors[intConstants[7]] = stringConstants[intConstants[8]];
        bootstrapDescriptors[intConstants[0]] = stringConstants[intConstants[9]];
        bootstrapDescriptors[intConstants[5]] = stringConstants[intConstants[10]];
        bootstrapDescriptors[intConstants[4]] = stringConstants[intConstants[11]];
        bootstrapDescriptors[intConstants[12]] = stringConstants[intConstants[13]];
        bootstrapDescriptors[intConstants[11]] = stringConstants[intConstants[14]];
        bootstrapDescriptors[intConstants[9]] = stringConstants[intConstants[12]];
        bootstrapDescriptors[intConstants[3]] = stringConstants[intConstants[7]];
        bootstrapDescriptors[intConstants[14]] = stringConstants[intConstants[6]];
        bootstrapDescriptors[intConstants[1]] = stringConstants[intConstants[15]];
        bootstrapDescriptors[intConstants[2]] = stringConstants[intConstants[16]];
        bootstrapDescriptors[intConstants[10]] = stringConstants[intConstants[17]];
        bootstrapDescriptors[intConstants[8]] = stringConstants[intConstants[18]];
        bootstrapDescriptors[intConstants[13]] = stringConstants[intConstants[19]];
        // Only three field types are needed; bootstrap reaches them by the index written in a
        // field descriptor.
        bootstrapClasses = new Class[intConstants[4]];
        bootstrapClasses[intConstants[2]] = LinkedList.class;
        bootstrapClasses[intConstants[3]] = StatisticsWall.class;
        bootstrapClasses[intConstants[0]] = Map.class;
    }
    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key chars in turn,
     * starting at key position intConstants[2] and wrapping with modulo. With a key "ab" and a
     * start of 0, chars 0, 1 and 2 would use 'a', 'b', 'a'. An empty input returns an empty
     * string.
     */
    private static String xorDecode(String obj, String key) {
        obj= new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keys = key.toCharArray();
        int ki = intConstants[2];
        for(char c : obj.toCharArray()) {
            sb.append((char) (c^keys[ki%keys.length]));
            ki++;
        }
        return String.valueOf(sb);
    }
    // Resolves a call site from the encoded descriptor selected by the call site name
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String value, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The separator is stringConstants[intConstants[1]], and String.split treats it as a
            // regular expression. A null descriptor throws here and is caught below.
            String[] call = bootstrapDescriptors[Integer.parseInt(value)].split(stringConstants[intConstants[1]]);
            // Class.forName needs a fully qualified binary class name in this part.
            Class<?> owner = Class.forName(call[intConstants[2]]);
            String name = call[intConstants[0]];
            MethodHandle handle = null;
            // Only the kind string's length matters. Lengths up to intConstants[3] mean a method
            // (equal means virtual, shorter means static); longer lengths select getter, static
            // getter, setter or, as the fallback, static setter.
            int kind = call[intConstants[4]].length();
            if (kind <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible from there.
                MethodType type = MethodType.fromMethodDescriptorString(call[intConstants[3]], GlobalStatsDisplay.class.getClassLoader());
                if (kind == intConstants[3]) {
                    handle = lookup.findVirtual(owner, name, type);
                } else {
                    handle = lookup.findStatic(owner, name, type);
                }
            } else {
                // For fields, the third part is a bootstrapClasses index rather than a descriptor.
                Class fieldType = bootstrapClasses[Integer.parseInt(call[intConstants[3]])];
                if (kind == intConstants[4]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[1]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each cached site always calls the same
            // member.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fills each slot with one of three decoders. decryptDigest and decryptDes return null on
     * failure, while xorDecode has no catch, so an exception from it escapes the static
     * initializer and the class fails to load.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[20]];
        stringConstants[intConstants[2]] = xorDecode("", "");
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptDigest("", "");
        stringConstants[intConstants[4]] = decryptDigest("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptDigest("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = xorDecode("", "");
        stringConstants[intConstants[10]] = xorDecode("", "");
        stringConstants[intConstants[11]] = decryptDigest("", "");
        stringConstants[intConstants[13]] = decryptDigest("", "");
        stringConstants[intConstants[14]] = xorDecode("", "");
        stringConstants[intConstants[12]] = decryptDigest("", "");
        stringConstants[intConstants[7]] = xorDecode("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptDigest("", "");
        stringConstants[intConstants[16]] = decryptDigest("", "");
        stringConstants[intConstants[17]] = decryptDigest("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[19]] = xorDecode("", "");
    }

    /**
     * Each link method follows the same pattern. The first call finds its cell empty, resolves the
     * shared bootstrap handle, and runs bootstrap with this class's lookup, a name and the
     * expected type. Then keep stores either the call site or the linkage error, so later calls
     * reuse it without linking again. invokeExact needs the target's type to match
     * (GlobalStatsDisplay)LinkedList exactly, which Linkage.link checks.
     */
    private static LinkedList linkGetHologramLocations(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(0);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(0, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target throws, including checked exceptions, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 is shared by every link method, so the handle to the static bootstrap method is
     * looked up once. Lookup failures become a cached LinkageError that every later call rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage handle = Linkage.cells.get(1);
        if (handle == null) {
            try {
                // The handle type (Lookup, String, MethodType)CallSite matches bootstrap's
                // parameter list.
                handle = Linkage.keep(1, MethodHandles.lookup().findStatic(GlobalStatsDisplay.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // failure maps the checked reflective exception to the matching LinkageError so
                // that it can be cached and rethrown unchecked.
                handle = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                handle = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)handle.get();
    }

    private static MethodType bootstrapType() {
        Class[] ptypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * Shared by the sites at indices 0, 5, 13, 22, 23 and 26; each site still keeps its own cell
     * and may resolve to a different member.
     */
    private static MethodType listOfSelfType() {
        Class[] ptypes = new Class[]{GlobalStatsDisplay.class};
        return MethodType.methodType(LinkedList.class, ptypes);
    }

    /**
     * Backs getMap through cell 2. The target takes this instance and must return exactly Map.
     */
    private static Map linkGetMap(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(2);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", mapOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Map)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapOfSelfType() {
        Class[] ptypes = new Class[]{GlobalStatsDisplay.class};
        return MethodType.methodType(Map.class, ptypes);
    }

    /**
     * Backs getWall through cell 3; cell 25 uses the same type for the constructor's show step.
     */
    private static StatisticsWall linkGetWall(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(3);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wallOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StatisticsWall)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType wallOfSelfType() {
        Class[] ptypes = new Class[]{GlobalStatsDisplay.class};
        return MethodType.methodType(StatisticsWall.class, ptypes);
    }

    /**
     * The element is typed Object because addType declares Object, so the resolved target must
     * accept Object, as LinkedList.add does. The boolean result is ignored by the constructor.
     */
    private static boolean linkAddHologramLocation(LinkedList linkedList, Object location) {
        Linkage bootstrap = Linkage.cells.get(4);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean)((CallSite)bootstrap.get()).getTarget().invokeExact(linkedList, location);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Primitive boolean (Boolean.TYPE), not the boxed Boolean, or invokeExact in the two add sites
     * would fail.
     */
    private static MethodType addType() {
        Class[] ptypes = new Class[]{LinkedList.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Supplies the list that the constructor's hologram add writes into; its cell, 5, is separate
     * from the getter's cell 0.
     */
    private static LinkedList linkHologramList(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(5);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(5, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up a Location from a Map by a String key built in the constructor loop; cell 16 uses
     * the same type for head keys.
     */
    private static Location linkHologramLocation(Map map, String key) {
        Linkage bootstrap = Linkage.cells.get(6);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Location)((CallSite)bootstrap.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType locationType() {
        Class[] ptypes = new Class[]{Map.class, String.class};
        return MethodType.methodType(Location.class, ptypes);
    }

    /**
     * Takes the OldLobby from linkHologramLobby, so hologram positions come from that lobby's Map
     * and not from the constructor's map argument.
     */
    private static Map linkHologramLobbyMap(OldLobby oldLobby) {
        Linkage bootstrap = Linkage.cells.get(7);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", mapOfLobbyType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Map)((CallSite)bootstrap.get()).getTarget().invokeExact(oldLobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapOfLobbyType() {
        Class[] ptypes = new Class[]{OldLobby.class};
        return MethodType.methodType(Map.class, ptypes);
    }

    /**
     * The target takes no arguments, so only a static method or a static getter can match this
     * type.
     */
    private static OldLobby linkHologramLobby() {
        Linkage bootstrap = Linkage.cells.get(8);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lobbyType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(8, null, error);
            }
        }
        try {
            return (OldLobby)((CallSite)bootstrap.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType lobbyType() {
        Class[] ptypes = new Class[]{};
        return MethodType.methodType(OldLobby.class, ptypes);
    }

    /**
     * Turns the assembled key builder into the String used for the location lookup.
     */
    private static String linkHologramText(StringBuilder stringBuilder) {
        Linkage bootstrap = Linkage.cells.get(9);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toStringType() {
        Class[] ptypes = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Integer.TYPE keeps the index a primitive int, matching the loop counter passed by
     * invokeExact.
     */
    private static StringBuilder linkHologramAppendIndex(StringBuilder stringBuilder, int index) {
        Linkage bootstrap = Linkage.cells.get(10);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType appendIntType() {
        Class[] ptypes = new Class[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Appends the key prefix before the index, so for a prefix P and i = 3 the key would read P
     * followed by 3 if the handles resolve to StringBuilder's own append and toString.
     */
    private static StringBuilder linkHologramAppendText(StringBuilder stringBuilder, String value) {
        Linkage bootstrap = Linkage.cells.get(11);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType appendStringType() {
        Class[] ptypes = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Same type as the hologram add, but cached in cell 12, so head adds resolve separately.
     */
    private static boolean linkAddHeadLocation(LinkedList linkedList, Object location) {
        Linkage bootstrap = Linkage.cells.get(12);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean)((CallSite)bootstrap.get()).getTarget().invokeExact(linkedList, location);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Supplies the list that receives head locations, through cell 13.
     */
    private static LinkedList linkHeadList(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(13);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(13, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The constructor passes the literals 0D, 1D, 0D. They are primitive doubles, as
     * offsetLocationType requires for invokeExact.
     */
    private static Location linkHeadOffsetLocation(Location location, double x, double y, double z) {
        Linkage bootstrap = Linkage.cells.get(14);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", offsetLocationType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Location)((CallSite)bootstrap.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType offsetLocationType() {
        Class[] ptypes = new Class[]{Location.class, Double.TYPE, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Location.class, ptypes);
    }

    /**
     * Applied to the looked-up location before the offset, so the order of the steps is lookup,
     * then this step, then offset.
     */
    private static Location linkHeadCenterLocation(Location location) {
        Linkage bootstrap = Linkage.cells.get(15);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationIdentityType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Location)((CallSite)bootstrap.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType locationIdentityType() {
        Class[] ptypes = new Class[]{Location.class};
        return MethodType.methodType(Location.class, ptypes);
    }

    /**
     * Resolves a head position from the lobby Map, using a key built with the prefix
     * stringConstants[intConstants[0]].
     */
    private static Location linkHeadLocation(Map map, String key) {
        Linkage bootstrap = Linkage.cells.get(16);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Location)((CallSite)bootstrap.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Separate cell from the hologram site in cell 7, although both take an OldLobby and return a
     * Map.
     */
    private static Map linkHeadLobbyMap(OldLobby oldLobby) {
        Linkage bootstrap = Linkage.cells.get(17);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", mapOfLobbyType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Map)((CallSite)bootstrap.get()).getTarget().invokeExact(oldLobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * No-argument target, like cell 8, but resolved and cached on its own.
     */
    private static OldLobby linkHeadLobby() {
        Linkage bootstrap = Linkage.cells.get(18);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lobbyType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(18, null, error);
            }
        }
        try {
            return (OldLobby)((CallSite)bootstrap.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Produces the head lookup key from the builder filled by the two append sites.
     */
    private static String linkHeadText(StringBuilder stringBuilder) {
        Linkage bootstrap = Linkage.cells.get(19);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends the loop index i to the head key builder; cell 20.
     */
    private static StringBuilder linkHeadAppendIndex(StringBuilder stringBuilder, int index) {
        Linkage bootstrap = Linkage.cells.get(20);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends the head key prefix to a fresh builder; cell 21.
     */
    private static StringBuilder linkHeadAppendText(StringBuilder stringBuilder, String value) {
        Linkage bootstrap = Linkage.cells.get(21);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)bootstrap.get()).getTarget().invokeExact(stringBuilder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Evaluated before linkWallHologramList, so the StatisticsWall constructor receives the head
     * list first and the hologram list second.
     */
    private static LinkedList linkWallHeadList(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(22);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(22, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Called after the loop, so the list it returns already holds every hologram location added
     * there.
     */
    private static LinkedList linkWallHologramList(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(23);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(23, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * invokeExact is used as a statement, so the call's type has a void return, and the resolved
     * target must also return void.
     */
    private static void linkWallShow(StatisticsWall statisticsWall) {
        Linkage bootstrap = Linkage.cells.get(24);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidWallType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite)bootstrap.get()).getTarget().invokeExact(statisticsWall);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidWallType() {
        Class[] ptypes = new Class[]{StatisticsWall.class};
        return MethodType.methodType(Void.TYPE, ptypes);
    }

    /**
     * Reads the wall only after the constructor has assigned it; calling this earlier would pass
     * null to linkWallShow.
     */
    private static StatisticsWall linkGetWallForShow(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(25);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wallOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StatisticsWall)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Backs getHeadLocations through cell 26, the highest index that Linkage.cells allows.
     */
    private static LinkedList linkGetHeadLocations(GlobalStatsDisplay globalStatsDisplay) {
        Linkage bootstrap = Linkage.cells.get(26);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfSelfType()), null);
            } catch (LinkageError error) {
                bootstrap = Linkage.keep(26, null, error);
            }
        }
        try {
            return (LinkedList)((CallSite)bootstrap.get()).getTarget().invokeExact(globalStatsDisplay);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Twenty-one slots cover indices 0 to 20. Each value comes from a constant expression, and
     * other code depends on the exact values, so changing one shifts array slots and descriptor
     * choices elsewhere.
     */
    private static void initIntConstants() {
        intConstants = new int[21];
        intConstants[0] = " ".length();
        // In Java, + and - bind tighter than ^, so this is one sum XORed with another sum.
        intConstants[1] = 3 + 60 - 5 + 70 ^ 80 + 80 - 105 + 78;
        intConstants[2] = (0x96 ^ 0xa6) & ~(0x5e ^ 0x6e);
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 0x51 ^ 0x4d ^ (0x52 ^ 0x4a);
        intConstants[6] = 0x94 ^ 0x9a;
        intConstants[7] = 0x64 ^ 0x69;
        intConstants[8] = 0xb7 ^ 0xb1;
        intConstants[9] = 51 + 129 - 92 + 58 ^ 30 + 86 - -29 + 4;
        intConstants[10] = 0x46 ^ 0x68 ^ (0x2a ^ 0xc);
        intConstants[11] = 0xf5 ^ 0xb4 ^ (0xd9 ^ 0x91);
        intConstants[12] = 0xe5 ^ 0x95 ^ (0x65 ^ 0x19);
        intConstants[13] = 0x71 ^ 0x7b;
        intConstants[14] = 0x4e ^ 0x76 ^ (0xa4 ^ 0x97);
        intConstants[15] = 0x84 ^ 0x8b;
        intConstants[16] = 0xcd ^ 0x89 ^ (0xe1 ^ 0xb5);
        intConstants[17] = 0x88 ^ 0x99;
        intConstants[18] = 0xac ^ 0xbe;
        intConstants[19] = 0xa3 ^ 0x9e ^ (0x83 ^ 0xad);
        intConstants[20] = 0x34 ^ 0x20;
    }

    /**
     * Stores map, then runs one pass for each i from intConstants[0] to intConstants[1] inclusive.
     * Each pass adds one hologram and one head location, each looked up from the lobby's map by a
     * prefix-plus-index key, and the head location is shifted by (0, 1, 0). The wall is built last
     * and then shown.
     */
    public GlobalStatsDisplay(Map map) {
        this.map = map;
        for (int i = intConstants[0]; i <= intConstants[1]; i++) {
            linkAddHologramLocation(linkHologramList(this), linkHologramLocation(linkHologramLobbyMap(linkHologramLobby()), linkHologramText(linkHologramAppendIndex(linkHologramAppendText(new StringBuilder(), stringConstants[intConstants[2]]), i))));
            linkAddHeadLocation(linkHeadList(this), linkHeadOffsetLocation(linkHeadCenterLocation(linkHeadLocation(linkHeadLobbyMap(linkHeadLobby()), linkHeadText(linkHeadAppendIndex(linkHeadAppendText(new StringBuilder(), stringConstants[intConstants[0]]), i)))), 0D, 1D, 0D));
        }
        // intConstants[1] is both the loop's upper bound and the wall's int argument, so changing
        // it alters both. The final argument is a boolean derived from intConstants[0].
        this.wall = new StatisticsWall(stringConstants[intConstants[3]], stringConstants[intConstants[4]], intConstants[1], stringConstants[intConstants[5]], 12000L, linkWallHeadList(this), linkWallHologramList(this), intConstants[0] != 0);
        // Must follow the wall assignment; see linkGetWallForShow.
        linkWallShow(linkGetWallForShow(this));
    }

    /**
     * The first call links cell 2, and later calls reuse it.
     */
    public Map getMap() {
        return linkGetMap(this);
    }

    public StatisticsWall getWall() {
        return linkGetWall(this);
    }

    /**
     * Returns whatever list the cell 0 target yields for this instance.
     */
    public LinkedList<Location> getHologramLocations() {
        return linkGetHologramLocations(this);
    }

    public LinkedList<Location> getHeadLocations() {
        return linkGetHeadLocations(this);
    }

    // Caches each lazily linked call site, or its linkage error, by index
    private static final class Linkage {

        /**
         * Holds the resolved call site or handle; null when error is set.
         */
        final Object value;
        /**
         * When set, get rethrows this error on every call, so a failed link is never retried.
         */
        final LinkageError error;
        /**
         * One slot per link site, indices 0 to 26; a new site needs a larger array and an unused
         * index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, so threads that race all return the
         * first stored entry and the losers' results are discarded.
         */
        static Linkage keep(int cap, Object callSite, LinkageError error) {
            cells.compareAndSet(cap, null, new Linkage(callSite, error));
            return cells.get(cap);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with the details (lookup, name, type) and applies the checks
         * the JVM makes when it links a dynamic call site. The result must be a CallSite whose
         * target type equals details[2].
         */
        static Object link(MethodHandle bootstrapMethodHandle, Object ... details) {
            try {
                Object instance = bootstrapMethodHandle.invokeWithArguments(details);
                if (!(instance instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)instance).getTarget().type().equals(details[2])) {
                    throw new WrongMethodTypeException();
                }
                return instance;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. It passes the bootstrap's result through identity on the Class in
         * details[2], which casts or converts the result to that type.
         */
        static Object constant(MethodHandle bootstrapMethodHandle, Object ... details) {
            try {
                if (bootstrapMethodHandle.type().parameterCount() < 2 || bootstrapMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)details[2]).invoke(bootstrapMethodHandle.invokeWithArguments(details));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that error is returned.
         * Otherwise a matching error is chosen: IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError, with IncompatibleClassChangeError as the default. Its cause is the
         * exception's own cause if present, or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError ex = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                ex = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                ex = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                ex = new NoSuchFieldError(cause.getMessage());
            }
            ex.initCause(cause.getCause() == null ? cause : cause.getCause());
            return ex;
        }

        /**
         * The cast to T is erased at runtime, so a checked throwable escapes without a throws
         * clause. The method never returns, and its return type only lets callers write throw
         * Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable bsme) throws T {
            throw (T)bsme;
        }
    }
}
