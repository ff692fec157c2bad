package net.galrevik.modules.forum.api;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;

/**
 * All behaviour reached from this class goes through the private site$ methods below. Each one
 * passes its arguments on unchanged and returns whatever the linked target returns.
 */
public final class NamelessUser {

    // Each site$ method links its call site once, caches it (or the linkage error) in its cell, then invokes the target.
    private static void site$135(NamelessUser user) {
        // A site's cell index is always its own number plus one, so site$135 uses cell 136 and
        // site$169 uses cell 170. Each index appears in exactly one method, and a new site needs
        // an index no other site uses.
        Linkage$ linked = Linkage$.cells.get(136);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so it is evaluated here to link with
                // NamelessUser's access rights. Moved into a helper in another class, it would
                // carry that class's access instead. The type$ method runs only on this first-link
                // path, so later calls skip building a MethodType.
                linked = Linkage$.keep(136, Linkage$.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                // Only LinkageError is caught and stored in the cell. Any other exception thrown
                // while linking escapes uncached, and the cell stays empty, so the next call tries
                // to link again.
                linked = Linkage$.keep(136, null, error);
            }
        }
        // invokeExact declares Throwable, so this catch must cover everything. Writing "throw" in
        // front of Linkage$.pass lets the compiler see that the method ends here, with no return
        // value needed after it.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$136(NamelessUser user, Document document) {
        Linkage$ linked = Linkage$.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage$.keep(137, Linkage$.site(handle$0(), MethodHandles.lookup(), "19", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(137, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, document);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Optional site$137(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage$.keep(138, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(138, null, error);
            }
        }
        try {
            // invokeExact matches on the exact static types at the call. This cast and the
            // argument types must equal what type$25 declares, or the call fails with
            // WrongMethodTypeException instead of converting.
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$138(Document document, Object value) {
        Linkage$ linked = Linkage$.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage$.keep(139, Linkage$.site(handle$0(), MethodHandles.lookup(), "25", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(139, null, error);
            }
        }
        try {
            // The cast is to primitive boolean, not Boolean, because the call-site type is matched
            // exactly. Casting to Boolean would ask for a different return type.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$139(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage$.keep(140, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(140, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$140(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage$.keep(141, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(141, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$141(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage$.keep(142, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(142, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$142(String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage$.keep(143, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(143, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The signature is (String, Object) returning boolean. site$142 and site$143 pass arguments of
     * exactly these static types, so narrowing either parameter there would break the exact match.
     */
    private static MethodType type$45() {
        Class<?>[] parameters = {String.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * This site has the same name and type as site$142 but keeps its own cell, 144. The two link
     * independently, and a linkage error cached for one does not affect the other.
     */
    private static boolean site$143(String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage$.keep(144, Linkage$.site(handle$0(), MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(144, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$144(NamelessUser user, Optional value) {
        Linkage$ linked = Linkage$.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage$.keep(145, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(145, null, error);
            }
        }
        // The void statement form gives the call-site type a void return. Assigning or casting the
        // result would change the expected type to something type$27 does not describe.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Optional site$145(Object value) {
        Linkage$ linked = Linkage$.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage$.keep(146, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(146, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static UUID site$146(String text) {
        Linkage$ linked = Linkage$.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage$.keep(147, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$46()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(147, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The signature is (String) returning UUID, which is exactly the static types used in
     * site$146.
     */
    private static MethodType type$46() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static void site$147(NamelessUser user, Optional value) {
        Linkage$ linked = Linkage$.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage$.keep(148, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(148, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * No arguments are passed, so the call-site type must take no parameters. type$24 is shared
     * with site$150, and both sites expect the same shape.
     */
    private static Optional site$148() {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$149(NamelessUser user, Optional value) {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Optional site$150() {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Optional site$151(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$152(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$153(Document document, Object key) {
        Linkage$ linked = Linkage$.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$154(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(155, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The argument is statically a NamelessAPI, not a NamelessUser. type$47 declares the same
     * parameter, and both must change together.
     */
    private static RequestHandler site$155(NamelessAPI api) {
        Linkage$ linked = Linkage$.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$47()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(156, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The signature is (NamelessAPI) returning RequestHandler, matching site$155.
     */
    private static MethodType type$47() {
        Class<?>[] parameters = {NamelessAPI.class};
        return MethodType.methodType(RequestHandler.class, parameters);
    }

    /**
     * level is a primitive int here. Passing an Integer instead would change the invoked type away
     * from what type$36 must declare.
     */
    private static void site$156(NamelessUser user, int level) {
        Linkage$ linked = Linkage$.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(157, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, level);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$157(NamelessUser user, String name) {
        Linkage$ linked = Linkage$.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(158, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, name);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$158(NamelessUser user, Optional value) {
        Linkage$ linked = Linkage$.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(159, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Optional site$159(Object value) {
        Linkage$ linked = Linkage$.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(160, null, error);
            }
        }
        try {
            return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The input is a primitive long and the result is a boxed Long. Both sides must stay exactly
     * so, because invokeExact does no boxing or unboxing to reconcile a mismatch.
     */
    private static Long site$160(long value) {
        Linkage$ linked = Linkage$.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(161, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The name "6" differs from the "3" used by the other (NamelessUser, Optional) sites, yet the
     * type is still type$27. The name, not the type, separates what gets linked.
     */
    private static void site$161(NamelessUser user, Optional value) {
        Linkage$ linked = Linkage$.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(162, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$162 and site$165 use the same name and type but separate cells, 163 and 166. The
     * Document result is cast exactly as type$11 declares.
     */
    private static Document site$162(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(163, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The input is a primitive int and the result is a boxed Integer, matched exactly against
     * type$12.
     */
    private static Integer site$163(int value) {
        Linkage$ linked = Linkage$.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(164, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The result is read as a primitive int. Changing this cast to Integer would change the
     * expected call-site type.
     */
    private static int site$164(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(165, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Document site$165(Document document, String key, Object value) {
        Linkage$ linked = Linkage$.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(166, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * RequestHandler.Action is a nested type and sits in the middle of three arguments. Their
     * order and static types must match type$14 exactly.
     */
    private static Document site$166(RequestHandler handler, RequestHandler.Action action, Document document) {
        Linkage$ linked = Linkage$.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "46", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(167, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handler, action, document);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static RequestHandler site$167(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(168, null, error);
            }
        }
        try {
            return (RequestHandler) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The Action comes from a no-argument site, so it is looked up fresh through the call site
     * each time rather than held in a field of this class.
     */
    private static RequestHandler.Action site$168() {
        Linkage$ linked = Linkage$.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage$.keep(169, Linkage$.site(handle$0(), MethodHandles.lookup(), "50", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(169, null, error);
            }
        }
        try {
            return (RequestHandler.Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$169 repeats the name and type of site$135 but uses cell 170. It has its own linkage
     * state, separate from cell 136.
     */
    private static void site$169(NamelessUser user) {
        Linkage$ linked = Linkage$.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage$.keep(170, Linkage$.site(handle$0(), MethodHandles.lookup(), "47", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(170, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

}
