package net.galrevik.modules.forum.api;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bson.Document;

/**
 * Holds private static helpers, one per call site. Helper site$N reads and fills cell N+1, so
 * site$3 uses cell 4 and site$33 uses cell 34. Each helper owns exactly one cell. A copied helper
 * that kept its old index would share another helper's linked target.
 */
public final class NamelessUser {

    // Each site links its call site lazily on first use and caches the result (or the linkage error) in a Linkage$ cell.
    private static Document site$3(NamelessUser user) {
        // A null cell means this site has not been linked yet. Once keep has stored a result,
        // later calls skip linking entirely, even when that result was a LinkageError.
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated inside NamelessUser, so the lookup carries
                // this class's access rights. Moving the call into another class would change what
                // the link step can reach.
                linked = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                // The error is stored with a null target instead of being thrown here, so a failed
                // link is not retried on later calls.
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            // invokeExact does not convert types. The (Document) cast and the NamelessUser
            // argument must equal the type handed to the link step, or the call throws
            // WrongMethodTypeException.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            // invokeExact declares Throwable, so it must be caught. pass returns what gets thrown,
            // and the explicit throw lets the compiler see that the method ends here.
            throw Linkage$.pass(thrown);
        }
    }

    private static NamelessAPI site$4(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            // The NamelessAPI cast and NamelessUser argument must stay equal to type$4's return
            // and parameter types.
            return (NamelessAPI) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Evaluated only on a site's first call, since later calls find the cell already filled.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(NamelessAPI.class, parameters);
    }

    private static Iterator site$5(List list) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            // Raw List and Iterator still match, since invokeExact compares erased classes: the
            // call type is (List)Iterator, exactly what type$5 builds.
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    private static List site$6(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "32", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(List.class, parameters);
    }

    private static boolean site$7(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "34", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            // The (boolean) cast makes the call's return type primitive boolean, matching type$7's
            // boolean.class. A Boolean cast would no longer match exactly.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Object site$8(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            // Without a cast the call's return type is taken as Object, which matches type$8.
            // Every other helper relies on its explicit cast to fix the return type.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static boolean site$9(Group group) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "36", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(group);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Document site$10(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                // Same "21" and type$1 as site$3 and site$13, but this site has its own cell 11.
                // It is linked separately on its own first call instead of reusing cell 4.
                linked = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$11(Boolean value) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "18", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            // The Boolean argument and primitive boolean result must match the linked type
            // exactly. Boxing is not applied in either direction.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Boolean site$12(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            // The static argument types Document and Object, in that order, form the call type
            // checked against type$3.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$13(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Object site$14(Object target, String name) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "54", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            // The argument types Object then String, and the Object result, must line up with
            // type$10.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, name);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Document site$15(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            // Same "42" and type$11 as site$18, site$24 and site$27. Each keeps its own cell (16,
            // 19, 25, 28) and is linked on its own first call.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Integer site$16(int value) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            // The argument stays a primitive int, matching type$12's int.class. Passing an Integer
            // variable here would change the call type and fail the exact match.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static int site$17(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            // The (int) cast keeps the result primitive, matching type$13's int.class.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static Document site$18(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$19(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            // The arguments go in the order handler, action, body, the same order type$14 lists.
            // Reordering either side alone breaks the exact match.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {RequestHandler.class, RequestHandler.Action.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static RequestHandler site$20(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(RequestHandler.class, parameters);
    }

    private static RequestHandler.Action site$21() {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "55", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            // This call takes no arguments, matching type$16's empty parameter list. site$32
            // shares type$16 but passes "49" rather than "55", in cell 33.
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$16() {
        Class<?>[] parameters = {};
        return MethodType.methodType(RequestHandler.Action.class, parameters);
    }

    private static void site$22(NamelessUser user, Document document) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "19", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        // The result is discarded in statement form, so invokeExact treats the call's return type
        // as void. type$17 must keep void.class, or the exact match fails at run time.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, document);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$17() {
        Class<?>[] parameters = {NamelessUser.class, Document.class};
        // void.class is required by the statement-form call in site$22. Any other return type
        // fails there.
        return MethodType.methodType(void.class, parameters);
    }

    private static int site$23(ApiError apiError) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "56", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            // ApiError in and primitive int out, as type$18 declares.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(apiError);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$18() {
        Class<?>[] parameters = {ApiError.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static Document site$24(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Integer site$25(int value) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$26(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        // Same "41" and type$13 as site$17, but in cell 27 rather than 18, so each site is linked
        // on its own.
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$27(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Set site$28(Object source) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29, Linkage$.site(handle$0(), MethodHandles.lookup(), "44", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            // The raw Set cast erases to Set.class, which is what type$19 returns, so the exact
            // match holds.
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$19() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Set.class, parameters);
    }

    private static Integer site$29(int value) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$30(RequestHandler handler, RequestHandler.Action action, Document body) {
        Linkage$ linked = Linkage$.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage$.keep(31, Linkage$.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(31, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, body);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static RequestHandler site$31(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(32);
        if (linked == null) {
            try {
                // Same "8" and type$15 as site$20, but kept in cell 32 rather than 21.
                linked = Linkage$.keep(32, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(32, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static RequestHandler.Action site$32() {
        Linkage$ linked = Linkage$.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage$.keep(33, Linkage$.site(handle$0(), MethodHandles.lookup(), "49", type$16()), null);
            } catch (LinkageError error) {
                // A failure here is kept in cell 33 only. It leaves site$21's cell 22 untouched
                // even though both sites use type$16.
                linked = Linkage$.keep(33, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$33(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage$.keep(34, Linkage$.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(34, null, error);
            }
        }
        // Statement form again, so the call's return type is void and must equal type$20's
        // void.class.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$20() {
        Class<?>[] parameters = {NamelessUser.class};
        // void.class is required by the statement-form call in site$33.
        return MethodType.methodType(void.class, parameters);
    }
}
