package net.galrevik.modules.clan.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class Clan {

  // Each site method links its call site once, caches it in a Linkage$ cell and then invokes it.

  private static int site$12(Clan clan) {
    Linkage$ linked = Linkage$.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "18", type$11()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(13, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$11() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static Iterator site$13(Set set) {
    Linkage$ linked = Linkage$.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$12()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(14, null, error);
      }
    }
    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(set);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$12() {
    Class<?>[] parameters = {Set.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  private static Set site$14(Document document) {
    Linkage$ linked = Linkage$.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(15, null, error);
      }
    }
    try {
      return (Set) ((CallSite) linked.get()).getTarget().invokeExact(document);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$13() {
    Class<?>[] parameters = {Document.class};
    return MethodType.methodType(Set.class, parameters);
  }

  private static Document site$15(DatabaseClan databaseClan) {
    Linkage$ linked = Linkage$.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(16, null, error);
      }
    }
    try {
      return (Document) ((CallSite) linked.get()).getTarget().invokeExact(databaseClan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$14() {
    Class<?>[] parameters = {DatabaseClan.class};
    return MethodType.methodType(Document.class, parameters);
  }

  private static DatabaseClan site$16(Clan clan) {
    Linkage$ linked = Linkage$.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(17, null, error);
      }
    }
    try {
      return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static boolean site$17(Iterator iterator) {
    Linkage$ linked = Linkage$.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(18, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$15() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static Object site$18(Iterator iterator) {
    Linkage$ linked = Linkage$.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(19, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$16() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static UUID site$19(String string) {
    Linkage$ linked = Linkage$.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "41", type$17()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(20, null, error);
      }
    }
    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(string);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$17() {
    Class<?>[] parameters = {String.class};
    return MethodType.methodType(UUID.class, parameters);
  }

  private static APIPlayer site$20(CloudBasedCore core, UUID uuid) {
    Linkage$ linked = Linkage$.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "49", type$18()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(21, null, error);
      }
    }
    try {
      return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uuid);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$18() {
    Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
    return MethodType.methodType(APIPlayer.class, parameters);
  }

  private static CloudBasedCore site$21() {
    Linkage$ linked = Linkage$.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "48", type$19()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(22, null, error);
      }
    }
    try {
      return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$19() {
    Class<?>[] parameters = {};
    return MethodType.methodType(CloudBasedCore.class, parameters);
  }

  private static boolean site$22(APIPlayer player) {
    Linkage$ linked = Linkage$.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "50", type$20()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(23, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$20() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static boolean site$23(List list, Collection collection) {
    Linkage$ linked = Linkage$.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "52", type$21()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(24, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, collection);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$21() {
    Class<?>[] parameters = {List.class, Collection.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static List site$24(APIPlayer player) {
    Linkage$ linked = Linkage$.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "51", type$22()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(25, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$22() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(List.class, parameters);
  }

  private static void site$25(ClanUpdatePacket packet, List list) {
    Linkage$ linked = Linkage$.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "53", type$23()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(26, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(packet, list);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$23() {
    Class<?>[] parameters = {ClanUpdatePacket.class, List.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static Object site$26(Document document, Object key) {
    Linkage$ linked = Linkage$.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "56", type$24()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(27, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$24() {
    Class<?>[] parameters = {Document.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static Document site$27(DatabaseClan databaseClan) {
    Linkage$ linked = Linkage$.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(28, null, error);
      }
    }
    try {
      return (Document) ((CallSite) linked.get()).getTarget().invokeExact(databaseClan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static DatabaseClan site$28(Clan clan) {
    Linkage$ linked = Linkage$.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage$.keep(29, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(29, null, error);
      }
    }
    try {
      return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static String site$29(UUID uuid) {
    Linkage$ linked = Linkage$.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage$.keep(30, Linkage$.site(handle$0(), MethodHandles.lookup(), "28", type$25()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$25() {
    Class<?>[] parameters = {UUID.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static UUID site$30(APIPlayer player) {
    Linkage$ linked = Linkage$.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage$.keep(31, Linkage$.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(31, null, error);
      }
    }
    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$26() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(UUID.class, parameters);
  }

  private static void site$31(Clan clan, DatabaseClan databaseClan) {
    Linkage$ linked = Linkage$.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage$.keep(32, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(32, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, databaseClan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$27() {
    Class<?>[] parameters = {Clan.class, DatabaseClan.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static void site$32(Clan clan, HashMap map) {
    Linkage$ linked = Linkage$.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage$.keep(33, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$28()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(33, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, map);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$28() {
    Class<?>[] parameters = {Clan.class, HashMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static Iterator site$33(List list) {
    Linkage$ linked = Linkage$.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage$.keep(34, Linkage$.site(handle$0(), MethodHandles.lookup(), "58", type$29()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(34, null, error);
      }
    }
    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$29() {
    Class<?>[] parameters = {List.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  private static List site$34(Clan clan) {
    Linkage$ linked = Linkage$.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage$.keep(35, Linkage$.site(handle$0(), MethodHandles.lookup(), "57", type$30()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(35, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$30() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(List.class, parameters);
  }

  private static boolean site$35(Iterator iterator) {
    Linkage$ linked = Linkage$.cells.get(36);
    if (linked == null) {
      try {
        linked = Linkage$.keep(36, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(36, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static Object site$36(Iterator iterator) {
    Linkage$ linked = Linkage$.cells.get(37);
    if (linked == null) {
      try {
        linked = Linkage$.keep(37, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(37, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static boolean site$37(APIPlayer player) {
    Linkage$ linked = Linkage$.cells.get(38);
    if (linked == null) {
      try {
        linked = Linkage$.keep(38, Linkage$.site(handle$0(), MethodHandles.lookup(), "59", type$20()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(38, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$38(Clan clan, DatabaseClan databaseClan) {
    Linkage$ linked = Linkage$.cells.get(39);
    if (linked == null) {
      try {
        linked = Linkage$.keep(39, Linkage$.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(39, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, databaseClan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static void site$39(HashMap map) {
    Linkage$ linked = Linkage$.cells.get(40);
    if (linked == null) {
      try {
        linked = Linkage$.keep(40, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$31()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(40, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(map);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$31() {
    Class<?>[] parameters = {HashMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static HashMap site$40(Clan clan) {
    Linkage$ linked = Linkage$.cells.get(41);
    if (linked == null) {
      try {
        linked = Linkage$.keep(41, Linkage$.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(41, null, error);
      }
    }
    try {
      return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  private static MethodType type$32() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(HashMap.class, parameters);
  }

  private static String site$41(Document document, Object key) {
    Linkage$ linked = Linkage$.cells.get(42);
    if (linked == null) {
      try {
        linked = Linkage$.keep(42, Linkage$.site(handle$0(), MethodHandles.lookup(), "30", type$33()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(42, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }
}
