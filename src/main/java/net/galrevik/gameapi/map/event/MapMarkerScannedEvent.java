/*
 * Holds a scanned entity and a map of named locations for a map. The public accessors reach the
 * entity, its name, its location and the map through lazily linked call sites rather than direct
 * member access. A static initializer fills tables of constants, decoded strings, call-site
 * descriptors and field types, and bootstrap turns one descriptor into a ConstantCallSite. Each
 * private linking method owns one slot of CallSiteLinkage.cells. On first use it links its site,
 * caches either the site or the linkage error, then invokes the target exactly. Because failures
 * are cached, a later call rethrows the same error instead of relinking.
 */
package net.galrevik.gameapi.map.event;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.galrevik.gameapi.map.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class MapMarkerScannedEvent extends MapCreatorEvent {

    /**
     * Indexed by the call-site name that bootstrap parses as an int; each entry splits into owner
     * class, member name, a kind part whose length picks the handle kind, and a method descriptor
     * or callSiteTypes index.
     */
    private static String[] callSiteDescriptors;

    public final Entity entity;
    /**
     * Entry 0 is the separator bootstrap splits descriptors on; entries 1 to 4 are copied into
     * callSiteDescriptors.
     */
    private static String[] strings;

    public final HashMap<String, Location> locations;
    /**
     * Every array index and handle-kind threshold in the class is read through this table, so
     * reordering it changes what each lookup picks; note constants[2] is 3 and constants[3] is 2.
     */
    private static int[] constants;

    /**
     * Field types for getter and setter handles, picked by the number in a descriptor's fourth
     * part: index 0 is Entity, 1 is HashMap.
     */
    private static Class[] callSiteTypes;

    // Base64-decodes the value and XORs it with the repeating key.
    private static String decrypt(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // Starts at key position constants[0], which is 0, so constants must already be set when
        // decrypt runs.
        int i = constants[0];
        for (char c : value.toCharArray()) {
            // The modulo wraps the key: with a 3-character key, value characters 0 to 3 use key
            // positions 0, 1, 2, 0.
            sb.append((char) (c ^ charArray[i++ % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Stores the caller's map reference itself, so later changes by either side show through
     * getLocations.
     */
    public MapMarkerScannedEvent(Map map, Entity entity, HashMap<String, Location> locations) {
        super(map);
        this.entity = entity;
        this.locations = locations;
    }

    /**
     * Fetches the entity through the slot 2 site, then passes it to the slot 0 site, which maps an
     * Entity to a String.
     */
    public String getName() {
        return invokeName(loadEntity(this));
    }


    /**
     * Goes through the slot 3 site, typed from this event to HashMap.
     */
    public HashMap<String, Location> getLocations() {
        return loadLocations(this);
    }

    /**
     * Fetches the entity through slot 5, then maps it to a Location through slot 4.
     */
    public Location getLocation() {
        return entityLocation(entityForLocation(this));
    }

    /**
     * Goes through the slot 6 site, typed from this event to Entity.
     */
    public Entity getEntity() {
        return getEntityValue(this);
    }

    private static void initConstants() {
        constants = new int[]{0, 1, 3, 2, 4, 5};
    }

    private static void initStrings() {
        strings = new String[]{decrypt("", ""), decrypt("", ""), decrypt("", ""), decrypt("", ""), decrypt("", "")};
    }

    /**
     * Array of constants[4] = 4 entries, filled as: slot 2 from strings[1], slot 3 from
     * strings[3], slot 1 from strings[2] and slot 0 from strings[4].
     */
    private static void initCallSiteDescriptors() {
        callSiteDescriptors = new String[constants[4]];
        callSiteDescriptors[constants[3]] = strings[constants[1]];
        callSiteDescriptors[constants[2]] = strings[constants[3]];
        callSiteDescriptors[constants[1]] = strings[constants[2]];
        callSiteDescriptors[constants[0]] = strings[constants[4]];
    }

    private static void initCallSiteTypes() {
        // Length constants[3] = 2, covering the two field types.
        callSiteTypes = new Class[constants[3]];
        callSiteTypes[constants[1]] = HashMap.class;
        callSiteTypes[constants[0]] = Entity.class;
    }

    /**
     * Resolves the call site with the given descriptor index to a method or field handle.
     * The length of the third descriptor part selects the kind of handle.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // A name that is not a valid index throws here and is handled by the catch below.
            String[] parts =
                    callSiteDescriptors[Integer.parseInt(index)].split(strings[constants[0]]);
            Class owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            // Worked cases: a kind length of 2 gives a virtual method, 0 or 1 a static method, 3 a
            // getter, 4 a static getter, 5 a setter, and 6 or more a static setter.
            int kind = parts[constants[2]].length();
            MethodHandle handle = null;
            if (kind <= constants[3]) {
                // For methods, the fourth part is a JVM method descriptor resolved with this
                // class's loader.
                MethodType fromMethodDescriptorString =
                        MethodType.fromMethodDescriptorString(parts[constants[3]],
                                MapMarkerScannedEvent.class.getClassLoader());
                if (kind == constants[3]) {
                    handle = lookup.findVirtual(owner, name, fromMethodDescriptorString);
                } else {
                    handle = lookup.findStatic(owner, name, fromMethodDescriptorString);
                }
            } else {
                // For fields, the fourth part is an index into callSiteTypes, so "1" yields
                // HashMap.class as the field type.
                Class clazz = callSiteTypes[Integer
                        .parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    handle = lookup.findGetter(owner,
                            name, clazz);
                } else {
                    if (kind == constants[4]) {
                        handle = lookup.findStaticGetter(owner,
                                name, clazz);
                    } else {
                        if (kind == constants[5]) {
                            handle = lookup.findSetter(owner,
                                    name, clazz);
                        } else {
                            handle = lookup.findStaticSetter(owner,
                                    name, clazz);
                        }
                    }
                }
            }
            // A ConstantCallSite fixes the target for good, so the cached site in CallSiteLinkage
            // never changes.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure, such as a bad index, unknown class or failed lookup, is printed and
            // bootstrap returns null. CallSiteLinkage.site then rejects the null as a
            // BootstrapMethodError.
            e.printStackTrace();
        }

        return null;
    }

    static {
        // Order matters: decrypt reads constants, and the descriptor table reads both strings and
        // constants, so running these out of order would index null arrays.
        initConstants();
        initStrings();
        initCallSiteDescriptors();
        initCallSiteTypes();
    }

    /**
     * Caches one linking outcome per slot, either a resolved value or the LinkageError to rethrow.
     */
    private static final class CallSiteLinkage {
        /**
         * Seven slots: slot 1 holds the bootstrap handle and slots 0 and 2 to 6 hold the call
         * sites of the accessor helpers.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value,
                                    LinkageError error) {
            CallSiteLinkage callSiteLinkage = new CallSiteLinkage(value,
                    error);
            // Only an empty slot is filled, and the slot's current content is returned. Threads
            // that link at the same time all end up using the first stored outcome.
            cells.compareAndSet(index, null, callSiteLinkage);
            return cells.get(index);
        }

        Object get() {
            // A cached error is thrown on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object invokeWithArguments;
            try {
                invokeWithArguments = bootstrap.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType. A site whose target has any other type
                // is rejected, which keeps the later invokeExact calls consistent.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
            return invokeWithArguments;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            Object invokeWithArguments;
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle of the class in arguments[2] casts
                // it, so a value of the wrong type fails with ClassCastException, wrapped below.
                invokeWithArguments = MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
            return invokeWithArguments;
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            // A cause that is already a LinkageError is returned as is rather than rewrapped.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it with the
            // matching error, for example a NoSuchMethodException becomes a NoSuchMethodError
            // carrying the same message.
            LinkageError linkageError2 = new IncompatibleClassChangeError(
                    reflectiveOperationException.getMessage());

            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
                linkageError2 = linkageError;
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
                linkageError2 = linkageError;
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
                linkageError2 = linkageError;
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            linkageError2.initCause(reflectiveOperationException.getCause() == null
                    ? reflectiveOperationException
                    : reflectiveOperationException.getCause());
            return linkageError2;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // The cast to T is unchecked and erased, so a checked throwable leaves callers that
            // declare none. Callers write "throw pass(th)" so the compiler sees that the branch
            // ends.
            throw (T) th;
        }
    }

    /**
     * Links slot 0 with nameType; the LinkageError catch also covers BootstrapMethodError from
     * site, whose failure is then cached.
     */
    private static String invokeName(Entity entity) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                nameType()),
                        null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static call type (Entity)String to equal the target type,
            // which site already checked against nameType.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(entity);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Caches in slot 1 the static handle of bootstrapType that site and constant invoke.
     * Reflective failures are turned into LinkageErrors through failure before being cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(
                        MapMarkerScannedEvent.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null,
                        CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's own signature, (Lookup, String, MethodType)CallSite, or
        // findStatic fails.
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class,
                        String.class,
                        MethodType.class});
    }

    private static MethodType nameType() {
        return MethodType.methodType(String.class, new Class<?>[]{Entity.class});
    }

    /**
     * Same pattern as invokeName, for slot 2 and type (MapMarkerScannedEvent)Entity.
     */
    private static Entity loadEntity(MapMarkerScannedEvent event) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                entityFromEventType()),
                        null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (Entity) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(event);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Shared by slots 2, 5 and 6, since each of them maps the event to its Entity.
     */
    private static MethodType entityFromEventType() {
        return MethodType.methodType(Entity.class,
                new Class<?>[]{MapMarkerScannedEvent.class});
    }

    /**
     * Same pattern for slot 3. The raw HashMap return matches locationsType, which invokeExact
     * requires.
     */
    private static HashMap loadLocations(MapMarkerScannedEvent event) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationsType()),
                        null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(event);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static MethodType locationsType() {
        return MethodType.methodType(HashMap.class,
                new Class<?>[]{MapMarkerScannedEvent.class});
    }

    /**
     * Same pattern for slot 4, mapping an Entity to its Location through locationType.
     */
    private static Location entityLocation(Entity entity) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationType()),
                        null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Location) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(entity);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static MethodType locationType() {
        return MethodType.methodType(Location.class, new Class<?>[]{Entity.class});
    }

    /**
     * Links and caches slot 5 independently of slots 2 and 6, although it uses the same method
     * type.
     */
    private static Entity entityForLocation(MapMarkerScannedEvent event) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        entityFromEventType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Entity) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(event);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Links and caches slot 6 in the same way, for getEntity.
     */
    private static Entity getEntityValue(MapMarkerScannedEvent event) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                entityFromEventType()),
                        null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Entity) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(event);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

}
