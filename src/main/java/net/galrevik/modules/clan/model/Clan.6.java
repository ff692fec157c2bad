package net.galrevik.modules.clan.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class Clan {

    // Each site method links its call site on first use, caches it (or the linkage error)
    // in Linkage$.cells under its index and then invokes the linked target.
    private static HashMap site$75(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(76, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static boolean site$76(Rank handle) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "15", type$42()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(77, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$42() {
        Class<?>[] signature = new Class<?>[] { Rank.class };
        return MethodType.methodType(boolean.class, signature);
    }

    private static Object site$77(HashMap handle, Object handle2) {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(78, null, expected);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static HashMap site$78(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(79, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static void site$79(Clan handle, Rank handle2) {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "16", type$43()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(80, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$43() {
        Class<?>[] signature = new Class<?>[] { Clan.class, Rank.class };
        return MethodType.methodType(void.class, signature);
    }

    private static Object site$80(HashMap handle, Object handle2) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(81, null, expected);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static HashMap site$81(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage$.keep(82, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(82, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static Rank site$82(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage$.keep(83, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "23", type$34()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(83, null, expected);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static InviteType site$83(DatabaseClan handle) {
        Linkage$ linked = Linkage$.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage$.keep(84, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "40", type$44()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(84, null, expected);
            }
        }
        try {
            return (InviteType) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$44() {
        Class<?>[] signature = new Class<?>[] { DatabaseClan.class };
        return MethodType.methodType(InviteType.class, signature);
    }

    private static DatabaseClan site$84(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage$.keep(85, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(85, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static boolean site$85(UUID handle, Object handle2) {
        Linkage$ linked = Linkage$.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage$.keep(86, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(86, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$45() {
        Class<?>[] signature = new Class<?>[] { UUID.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    private static UUID site$86(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage$.keep(87, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "25", type$46()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(87, null, expected);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$46() {
        Class<?>[] signature = new Class<?>[] { Clan.class };
        return MethodType.methodType(UUID.class, signature);
    }

    private static boolean site$87(Document handle, Object handle2) {
        Linkage$ linked = Linkage$.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage$.keep(88, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "29", type$47()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(88, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$47() {
        Class<?>[] signature = new Class<?>[] { Document.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    private static Document site$88(DatabaseClan handle) {
        Linkage$ linked = Linkage$.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage$.keep(89, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(89, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static DatabaseClan site$89(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage$.keep(90, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(90, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static String site$90(UUID handle) {
        Linkage$ linked = Linkage$.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage$.keep(91, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(91, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static String site$91(DatabaseClan handle) {
        Linkage$ linked = Linkage$.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage$.keep(92, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "71", type$1()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(92, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static DatabaseClan site$92(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage$.keep(93, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(93, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static void site$93(List handle, Consumer handle2) {
        Linkage$ linked = Linkage$.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage$.keep(94, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "37", type$48()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(94, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$48() {
        Class<?>[] signature = new Class<?>[] { List.class, Consumer.class };
        return MethodType.methodType(void.class, signature);
    }

    private static List site$94(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage$.keep(95, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "36", type$30()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(95, null, expected);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static boolean site$95(List handle, Object handle2) {
        Linkage$ linked = Linkage$.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage$.keep(96, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "74", type$49()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(96, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$49() {
        Class<?>[] signature = new Class<?>[] { List.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    private static APIPlayer site$96(UUID handle) {
        Linkage$ linked = Linkage$.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage$.keep(97, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "75", type$50()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(97, null, expected);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$50() {
        Class<?>[] signature = new Class<?>[] { UUID.class };
        return MethodType.methodType(APIPlayer.class, signature);
    }

    private static boolean site$97(APIPlayer handle) {
        Linkage$ linked = Linkage$.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage$.keep(98, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "59", type$20()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(98, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static void site$98(APIPlayer handle, String handle2) {
        Linkage$ linked = Linkage$.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage$.keep(99, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "76", type$51()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(99, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$51() {
        Class<?>[] signature = new Class<?>[] { APIPlayer.class, String.class };
        return MethodType.methodType(void.class, signature);
    }

    private static Document site$99(Document handle, String handle2, Object handle3) {
        Linkage$ linked = Linkage$.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage$.keep(100, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "55", type$52()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(100, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2, handle3);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$52() {
        Class<?>[] signature = new Class<?>[] { Document.class, String.class, Object.class };
        return MethodType.methodType(Document.class, signature);
    }

    private static Document site$100(DatabaseClan handle) {
        Linkage$ linked = Linkage$.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage$.keep(101, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(101, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static DatabaseClan site$101(Clan handle) {
        Linkage$ linked = Linkage$.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage$.keep(102, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(102, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static String site$102(UUID handle) {
        Linkage$ linked = Linkage$.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage$.keep(103, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(103, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static UUID site$103(APIPlayer handle) {
        Linkage$ linked = Linkage$.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage$.keep(104, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "33", type$26()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(104, null, expected);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static String site$104(Rank handle) {
        Linkage$ linked = Linkage$.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage$.keep(105, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "54", type$53()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(105, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$53() {
        Class<?>[] signature = new Class<?>[] { Rank.class };
        return MethodType.methodType(String.class, signature);
    }

    private static void site$105(Clan handle, ClanUpdatePacket.UpdateType handle2) {
        Linkage$ linked = Linkage$.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage$.keep(106, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "66", type$54()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(106, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$54() {
        Class<?>[] signature = new Class<?>[] { Clan.class, ClanUpdatePacket.UpdateType.class };
        return MethodType.methodType(void.class, signature);
    }

    private static ClanUpdatePacket.UpdateType site$106() {
        Linkage$ linked = Linkage$.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage$.keep(107, Linkage$.site(handle$0(),
                        MethodHandles.lookup(), "65", type$55()), null);
            } catch (LinkageError expected) {
                linked = Linkage$.keep(107, null, expected);
            }
        }
        try {
            return (ClanUpdatePacket.UpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage$.pass(failure);
        }
    }

    private static MethodType type$55() {
        Class<?>[] signature = new Class<?>[] {  };
        return MethodType.methodType(ClanUpdatePacket.UpdateType.class, signature);
    }
}
