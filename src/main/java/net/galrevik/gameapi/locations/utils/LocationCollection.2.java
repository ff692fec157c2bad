package net.galrevik.gameapi.locations.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class LocationCollection extends DocumentCommon<Document> {

    private static int[] lIIlIllIlll;
    private static String[] lIIlIlIIIlI;

    // Fills the string table from its encoded entries.
    private static void lllllIlIIlI() {
        lIIlIlIIIlI = new String[lIIlIllIlll[42]];
        lIIlIlIIIlI[lIIlIllIlll[0]] = llllIllIIIl("", "");

lIIlIlIIIlI[lIIlIllIlll[1]] = llllIllIIIl("", "");

lIIlIlIIIlI[lIIlIllIlll[2]] = llllIllIIIl("", "");

lIIlIlIIIlI[lIIlIllIlll[3]] = llllIllIIIl("", "");

lIIlIlIIIlI[lIIlIllIlll[4]] = llllIlllIll("", "");

lIIlIlIIIlI[lIIlIllIlll[5]] = llllIllllII("", "");

lIIlIlIIIlI[lIIlIllIlll[6]] = llllIllIIIl("", "");

lIIlIlIIIlI[lIIlIllIlll[7]] = llllIlllIll("", "");

lIIlIlIIIlI[lIIlIllIlll[10]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[11]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[13]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[15]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[17]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[19]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[20]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[21]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[23]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[18]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[24]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[14]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[25]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[9]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[26]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[12]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[27]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[28]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[29]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[16]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[30]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[31]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[32]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[33]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[34]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[22]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[8]] = llllIllllII("",
"");

lIIlIlIIIlI[lIIlIllIlll[35]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[36]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[37]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[38]] = llllIllIIIl("",
"");

lIIlIlIIIlI[lIIlIllIlll[39]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[40]] = llllIlllIll("",
"");

lIIlIlIIIlI[lIIlIllIlll[41]] = llllIlllIll("",
"");
    }
    private static void site$0(LocationCollection p0, Document p1) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(0, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(0, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(
                        1,
                        MethodHandles.lookup().findStatic(LocationCollection.class, "", type$0()),
                        null
                );
            } catch (ReflectiveOperationException ex) {
                linked = Linkage$.keep(1, null, Linkage$.failure(ex));
            } catch (LinkageError ex) {
                linked = Linkage$.keep(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?> lookup = MethodHandles.Lookup.class;
        Class<?> javaString = String.class;
        Class<?> javaType = MethodType.class;
        Class<?> javaCallSite = CallSite.class;
        Class<?>[] parameters = new Class<?>[] {lookup, javaString, javaType};
        return MethodType.methodType(javaCallSite, parameters);
    }

    private static MethodType type$1() {
        Class<?> location = LocationCollection.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaVoid = Void.TYPE;
        Class<?>[] parameters = new Class<?>[] {location, bsonDocument};
        return MethodType.methodType(javaVoid, parameters);
    }
    private static Document site$1(String p0, Document p1) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(2, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(2, null, ex);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$2() {
        Class<?> javaString = String.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaDocument = Document.class;
        Class<?>[] parameters = new Class<?>[] {javaString, bsonDocument};
        return MethodType.methodType(javaDocument, parameters);
    }
    private static void site$2(LocationCollection p0, String p1) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(3, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(3, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$3() {
        Class<?> location = LocationCollection.class;
        Class<?> javaString = String.class;
        Class<?> javaVoid = Void.TYPE;
        Class<?>[] parameters = new Class<?>[] {location, javaString};
        return MethodType.methodType(javaVoid, parameters);
    }
    private static String site$3(Document p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(4, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$4()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$4() {
        Class<?> bsonDocument = Document.class;
        Class<?> javaObject = Object.class;
        Class<?> javaString = String.class;
        Class<?>[] parameters = new Class<?>[] {bsonDocument, javaObject};
        return MethodType.methodType(javaString, parameters);
    }
    private static boolean site$4(Document p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(5, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$5()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(5, null, ex);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$5() {
        Class<?> bsonDocument = Document.class;
        Class<?> javaObject = Object.class;
        Class<?> javaBoolean = Boolean.TYPE;
        Class<?>[] parameters = new Class<?>[] {bsonDocument, javaObject};
        return MethodType.methodType(javaBoolean, parameters);
    }
    private static Document site$5(LocationCollection p0) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(6, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$6()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(6, null, ex);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$6() {
        Class<?> location = LocationCollection.class;
        Class<?> javaDocument = Document.class;
        Class<?>[] parameters = new Class<?>[] {location};
        return MethodType.methodType(javaDocument, parameters);
    }
    private static LocationCollection site$6(LocationCollection p0, Document p1) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(7, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$7()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(7, null, ex);
            }
        }
        try {
            return (LocationCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    private static MethodType type$7() {
        Class<?> location = LocationCollection.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaLocation = LocationCollection.class;
        Class<?>[] parameters = new Class<?>[] {location, bsonDocument};
        return MethodType.methodType(javaLocation, parameters);
    }
    private static void site$7(LocationCollection p0, String p1) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage$.keep(8, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError ex) {
                linked = Linkage$.keep(8, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }
}
