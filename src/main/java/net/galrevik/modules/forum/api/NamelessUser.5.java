package net.galrevik.modules.forum.api;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

/**
 * Every helper below has the same shape: read its slot, link on first use, then call the linked
 * target through invokeExact. Each helper's slot is its own suffix plus one, for example site$67
 * uses slot 68 and site$99 uses slot 100. Two helpers must never share a slot, because a call site
 * linked for one method type fails invokeExact under another.
 */
public final class NamelessUser {

    // Each site$ helper links its call site once, caches the link (or the linkage error) under its
    // own slot in Linkage$ and then invokes the linked target.

    private static RequestHandler site$67(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(68);
        // The check and the keep are separate steps, so two threads arriving together may both
        // link this site. Each thread uses whatever keep returns to it.
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated here so that linking uses NamelessUser's own
                // access rights. A lookup created in another class would carry that class's access
                // instead.
                linked = Linkage$.keep(68, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            // The RequestHandler cast and the NamelessUser argument make up the exact type that
            // invokeExact checks against the target. Changing either, even to a supertype, raises
            // WrongMethodTypeException; no conversion is done.
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static RequestHandler.Action site$68() {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69, Linkage$.site(handle$0(), MethodHandles.lookup(), "52", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            // No arguments are passed, so the linked target must take an empty parameter list and
            // return RequestHandler.Action exactly.
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Integer site$69(int value) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            // The linked target must take int and return Integer exactly, because invokeExact
            // performs no boxing or unboxing.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$70(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$71(RequestHandler handler, RequestHandler.Action action, Object[] params) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        try {
            // params travels as one Object[] argument, matching the third entry of type$31.
            // invokeExact does not spread it into separate arguments.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, params);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Parameter order and return class must match the invokeExact call in site$71 exactly:
     * (RequestHandler, RequestHandler.Action, Object[]) returning Document.
     */
    private static MethodType type$31() {
        Class<?>[] parameters = {RequestHandler.class, RequestHandler.Action.class, Object[].class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Iterator site$72(List list) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static List site$73(String key, Document document) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74, Linkage$.site(handle$0(), MethodHandles.lookup(), "37", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Matches site$73 and site$93, with the String key first and the Document second, returning
     * List.
     */
    private static MethodType type$32() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(List.class, parameters);
    }

    private static boolean site$74(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75, Linkage$.site(handle$0(), MethodHandles.lookup(), "34", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Object site$75(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76, Linkage$.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            // The (Object) cast keeps the call typed as returning Object. Any narrower cast here
            // would change the type invokeExact checks and no longer match type$8.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$76(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Shared by site$76, site$77, site$79, site$88 and site$98. All five pass the Document first
     * and the key second and receive a String.
     */
    private static MethodType type$33() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * site$76, site$77, site$79, site$88 and site$98 link the same name with the same type, but
     * each uses its own slot. Each one is therefore linked separately on its first call.
     */
    private static String site$77(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Notification.NotificationType site$78(String name) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79, Linkage$.site(handle$0(), MethodHandles.lookup(), "53", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(79, null, error);
            }
        }
        try {
            return (Notification.NotificationType) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Matches site$78, which takes one String and returns Notification.NotificationType.
     */
    private static MethodType type$34() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Notification.NotificationType.class, parameters);
    }

    private static String site$79(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(80, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$80(List list, Object element) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81, Linkage$.site(handle$0(), MethodHandles.lookup(), "51", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(81, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Shared by site$80 and site$95: (List, Object) returning boolean.
     */
    private static MethodType type$35() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static int site$81(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage$.keep(82, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(82, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$82(NamelessUser user, int value) {
        Linkage$ linked = Linkage$.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage$.keep(83, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(83, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The void return matches site$82, which uses invokeExact as a statement.
     */
    private static MethodType type$36() {
        Class<?>[] parameters = {NamelessUser.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static int site$83(Integer value) {
        Linkage$ linked = Linkage$.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage$.keep(84, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(84, null, error);
            }
        }
        try {
            // The argument is declared Integer, matching type$37, so invokeExact sees the boxed
            // type. A null value is passed to the target unchanged, with no unboxing at this
            // point.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Integer rather than int as the parameter, so the boxed argument of site$83 matches exactly.
     */
    private static MethodType type$37() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static Integer site$84(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage$.keep(85, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(85, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Matches site$84: (Document, Object) returning the boxed Integer rather than int.
     */
    private static MethodType type$38() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static Document site$85(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage$.keep(86, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(86, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$86(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage$.keep(87, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(87, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$87(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage$.keep(88, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(88, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$88(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage$.keep(89, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$89(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage$.keep(90, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(90, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$90(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage$.keep(91, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(91, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$91(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage$.keep(92, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(92, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$92(List list, Consumer action) {
        Linkage$ linked = Linkage$.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage$.keep(93, Linkage$.site(handle$0(), MethodHandles.lookup(), "38", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(93, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(list, action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The void return matches site$92's statement call with a List and a Consumer.
     */
    private static MethodType type$39() {
        Class<?>[] parameters = {List.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static List site$93(String key, Document document) {
        Linkage$ linked = Linkage$.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage$.keep(94, Linkage$.site(handle$0(), MethodHandles.lookup(), "37", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(94, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$94(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage$.keep(95, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(95, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$95(List list, Object element) {
        Linkage$ linked = Linkage$.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage$.keep(96, Linkage$.site(handle$0(), MethodHandles.lookup(), "51", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(96, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$96(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage$.keep(97, Linkage$.site(handle$0(), MethodHandles.lookup(), "15", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Matches site$96: one NamelessUser returning String.
     */
    private static MethodType type$40() {
        Class<?>[] parameters = {NamelessUser.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void site$97(NamelessUser user, String value) {
        Linkage$ linked = Linkage$.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage$.keep(98, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(98, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Matches site$97: (NamelessUser, String) with a void return, because that call is a
     * statement.
     */
    private static MethodType type$41() {
        Class<?>[] parameters = {NamelessUser.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String site$98(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage$.keep(99, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(99, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$99(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage$.keep(100, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(100, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
