/*
 * Holds a player-info module's settings (an enabled flag, a list of blacklisted group names and
 * three int values) and converts them to and from a BSON Document. Every accessor and every
 * document read or write goes through a private static wrapper. Each wrapper links a method handle
 * once, caches it (or the LinkageError that stopped it) in a fixed slot of Linkage.cells, and then
 * calls it with invokeExact. The static initializer has to build intConstants, then
 * stringConstants, then callSiteSpecs, because each later table is indexed by or copied from the
 * earlier ones. lIIlIIIllIllIl turns one callSiteSpecs entry into a call site bound to a field or
 * method.
 */
package net.galrevik.modules.discord.module.impl.playerinfo;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

/**
 * Extends DocumentCommon<Document>; createDocument and readFromDocument_2 are the overrides that
 * convert this object to and from a Document.
 */
public class PlayersInfoSettings extends DocumentCommon<Document> {

 /**
  * Slot 0, behind getBlackListedGroups. On the first call the slot is empty, so the wrapper asks
  * the bootstrap for a site typed (PlayersInfoSettings)List and stores it. A LinkageError is
  * stored instead if linking fails, so later calls rethrow that same error rather than retry. The
  * other wrappers repeat this shape with their own slot and type.
  */
 private static List invokeGetBlackListedGroups(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(0);
  if(linked == null) {
    try {
	// The last argument to site is the requested type. Linkage.site compares the returned target's
	// type against it, so the cast and invokeExact below match exactly.
	linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", listGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(0, (Object) null, error);
    }
  }
  try {
    // invokeExact needs the call's symbolic type to equal the target type exactly. The (List) cast
    // and the PlayersInfoSettings argument make it (PlayersInfoSettings)List. Without the cast the
    // symbolic return would be Object and the call would throw WrongMethodTypeException.
    return (List) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    // pass rethrows any Throwable unchanged, checked ones included, without declaring them. The
    // leading throw tells the compiler the method ends here.
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 1 caches a handle to a static method of this class with the bootstrap shape (Lookup,
  * String, MethodType)CallSite. Linkage.failure turns a reflective failure into the matching
  * LinkageError before it is cached, so each wrapper that later needs the bootstrap sees that same
  * error.
  */
 private static java.lang.invoke.MethodHandle bootstrapHandle() {
  Linkage linked;
  if((linked = Linkage.cells.get(1)) == null) {
    try {
    	linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(PlayersInfoSettings.class, "", bootstrapType()), (LinkageError) null);
    } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, (Object) null, Linkage.failure(error));
    } catch (LinkageError error) {
        linked = Linkage.keep(1, (Object) null, error);
    }
  }
  // get() throws the cached error if linking failed; otherwise it returns the handle.
  return (java.lang.invoke.MethodHandle) linked.get();
}

 /**
  * The lookup, the site name and the requested call type go in, and a CallSite comes out, the same
  * parameter list as lIIlIIIllIllIl.
  */
 private static java.lang.invoke.MethodType bootstrapType() {
  Class[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
  return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
}

 /**
  * Shared by slots 0 and 11: an instance in, a List out.
  */
 private static java.lang.invoke.MethodType listGetterType() {
  Class[] parameters = {PlayersInfoSettings.class};
  return java.lang.invoke.MethodType.methodType(List.class, parameters);
}

 /**
  * Slot 2, behind setNotifyDelay; it requests (PlayersInfoSettings,int)void from setIntType.
  */
 private static void invokeSetNotifyDelay(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(2);
  if(linked == null) {
    try {
	linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(2, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Shared by the int-setter slots 2, 18, 25, 27, 29 and 33.
  */
 private static java.lang.invoke.MethodType setIntType() {
  Class[] parameters = {PlayersInfoSettings.class, int.class};
  return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
}

 /**
  * Slot 3, behind getNotifyMessageDeleteDelay. The (int) cast keeps the invokeExact return type a
  * primitive int, matching intGetterType.
  */
 private static int invokeGetNotifyMessageDeleteDelay(PlayersInfoSettings settings) {
  Linkage linked;
  if((linked = Linkage.cells.get(3)) == null) {
    try {
          	linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
          	linked = Linkage.keep(3, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Shared by the int-getter slots 3, 13, 15, 17, 34 and 35.
  */
 private static java.lang.invoke.MethodType intGetterType() {
  Class[] parameters = {PlayersInfoSettings.class};
  return java.lang.invoke.MethodType.methodType(Integer.TYPE, parameters);
}

 /**
  * Slots 4 to 8 are five separate wrappers with the same (Document,String,Object)Document type.
  * Each owns its own cell, so the five sites are linked and cached independently. putValue1 is the
  * outermost call in createDocument and receives the key at stringConstants index 9.
  */
 private static Document putValue1(Document document, String key, Object value) {
  Linkage linked;
  if((linked = Linkage.cells.get(4)) == null) {
    try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", putType()), (LinkageError) null);
    } catch (LinkageError error) {
        linked = Linkage.keep(4, (Object) null, error);
    }
  }
  try {
    return (Document) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * The value is typed Object, so the boxed Boolean, the boxed Integers and the List all pass
  * through one signature.
  */
 private static java.lang.invoke.MethodType putType() {
  Class[] parameters = {Document.class, String.class, Object.class};
  return java.lang.invoke.MethodType.methodType(Document.class, parameters);
}

 /**
  * Slot 5; in createDocument it receives the key at index 8 together with the boxed notifyDelay.
  */
 private static Document putValue2(Document document, String key, Object value) {
  Linkage linked;
  if((linked = Linkage.cells.get(5)) == null) {
    try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", putType()), (LinkageError) null);
    } catch (LinkageError error) {
        linked = Linkage.keep(5, (Object) null, error);
    }
  }
  try {
    return (Document) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 6; it receives the key at index 7 together with the boxed minOnlineCount.
  */
 private static Document putValue3(Document document, String key, Object value) {
  Linkage linked;
  if((linked = Linkage.cells.get(6)) == null) {
    try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", putType()), (LinkageError) null);
    } catch (LinkageError error) {
        linked = Linkage.keep(6, (Object) null, error);
    }
  }
  try {
    return (Document) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 7; it receives the key at index 6 together with the blacklisted groups list.
  */
 private static Document putValue4(Document document, String key, Object value) {
  Linkage linked;
  if((linked = Linkage.cells.get(7)) == null) {
    try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", putType()), (LinkageError) null);
    } catch (LinkageError error) {
        linked = Linkage.keep(7, (Object) null, error);
    }
  }
  try {
    return (Document) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 8, the innermost call in createDocument: it gets the fresh Document, the key at index 5
  * and the boxed enabled flag.
  */
 private static Document putValue5(Document document, String key, Object value) {
  Linkage linked;
  if((linked = Linkage.cells.get(8)) == null) {
    try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", putType()), (LinkageError) null);
    } catch (LinkageError error) {
        linked = Linkage.keep(8, (Object) null, error);
    }
  }
  try {
    return (Document) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 9, typed (boolean)Boolean. createDocument uses it to turn the flag into an object for the
  * Object-typed put value.
  */
 private static Boolean boxBoolean(boolean value) {
  Linkage linked = Linkage.cells.get(9);
  if(linked == null) {
    try {
    	linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", boxBooleanType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(9, (Object) null, error);
    }
  }
  try {
    return (Boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 private static java.lang.invoke.MethodType boxBooleanType() {
  Class[] parameters = {boolean.class};
  return java.lang.invoke.MethodType.methodType(Boolean.class, parameters);
}

 /**
  * Slot 10, the flag read for the first createDocument entry. It is separate from slot 31 behind
  * isEnabled, even though both request (PlayersInfoSettings)boolean.
  */
 private static boolean invokeGetEnabled(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(10);
  if(linked == null) {
    try {
  	linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", booleanGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(10, (Object) null, error);
    }
  }
  try {
    return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
} catch (Throwable thrown) {
   throw Linkage.pass(thrown);
  }
}

 /**
  * Shared by slots 10 and 31.
  */
 private static java.lang.invoke.MethodType booleanGetterType() {
  Class[] parameters = {PlayersInfoSettings.class};
  return java.lang.invoke.MethodType.methodType(Boolean.TYPE, parameters);
}

 /**
  * Slot 11, the list passed to createDocument. It is linked apart from slot 0 despite the
  * identical type, so a failure in one cell leaves the other untouched.
  */
 private static List invokeGetBlackListedGroupsValue(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(11);
  if(linked == null) {
    try {
    	linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", listGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(11, (Object) null, error);
    }
  }
  try {
    return (List) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 12, typed (int)Integer, wraps the minOnlineCount value; slots 14 and 16 do the same for
  * the two delays, each with its own cached site.
  */
 private static Integer boxInteger(int value) {
  Linkage linked = Linkage.cells.get(12);
  if(linked == null) {
    try {
    	linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(12, (Object) null, error);
    }
  }
  try {
    return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Shared by slots 12, 14 and 16.
  */
 private static java.lang.invoke.MethodType boxIntType() {
  Class[] parameters = {int.class};
  return java.lang.invoke.MethodType.methodType(Integer.class, parameters);
}

 /**
  * Slot 13, the minOnlineCount read for createDocument; getMinOnlineCount uses slot 35 instead.
  */
 private static int invokeGetMinOnlineCount(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(13);
  if(linked == null) {
    try {
    	linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(13, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 14, wraps the notifyDelay value taken from slot 15.
  */
 private static Integer boxInteger2(int value) {
  Linkage linked = Linkage.cells.get(14);
  if(linked == null) {
    try {
    	linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(14, (Object) null, error);
    }
  }
  try {
    return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 15, the notifyDelay read for createDocument; getNotifyDelay goes through slot 34.
  */
 private static int invokeGetNotifyDelay(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(15);
  if(linked == null) {
    try {
   	linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
   	linked = Linkage.keep(15, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 16, wraps the value from slot 17 for the last document entry.
  */
 private static Integer boxInteger3(int value) {
  Linkage linked = Linkage.cells.get(16);
  if(linked == null) {
    try {
    	linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", boxIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(16, (Object) null, error);
    }
  }
  try {
    return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 17, the delete-delay read used by createDocument; getNotifyMessageDeleteDelay goes through
  * slot 3.
  */
 private static int invokeGetNotifyMessageDeleteDelayValue(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(17);
  if(linked == null) {
    try {
	linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
	linked = Linkage.keep(17, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 18, behind setNotifyMessageDeleteDelay.
  */
 private static void invokeSetNotifyMessageDeleteDelay(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(18);
  if(linked == null) {
    try {
    	linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(18, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 19, behind setEnabled, typed (PlayersInfoSettings,boolean)void.
  */
 private static void invokeSetEnabled(PlayersInfoSettings settings, boolean value) {
  Linkage linked = Linkage.cells.get(19);
  if(linked == null) {
    try {
    	linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setBooleanType()), (LinkageError) null);
    } catch (LinkageError error) {
   	linked = Linkage.keep(19, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Shared by slots 19 and 20.
  */
 private static java.lang.invoke.MethodType setBooleanType() {
  Class[] parameters = {PlayersInfoSettings.class, boolean.class};
  return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
}

 /**
  * Slot 20, used only by readFromDocument_2 to store the flag read from the document.
  */
 private static void invokeSetEnabledFromDocument(PlayersInfoSettings settings, boolean value) {
  Linkage linked = Linkage.cells.get(20);
  if(linked == null) {
    try {
    	linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setBooleanType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(20, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 21, typed (Boolean)boolean. It is applied to readBoolean's result before the value reaches
  * slot 20, whose setter type takes a primitive.
  */
 private static boolean unboxBoolean(Boolean value) {
  Linkage linked = Linkage.cells.get(21);
  if(linked == null) {
    try {
    	linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", unboxBooleanType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(21, (Object) null, error);
    }
  }
  try { 
    return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 private static java.lang.invoke.MethodType unboxBooleanType() {
  Class[] parameters = {Boolean.class};
  return java.lang.invoke.MethodType.methodType(Boolean.TYPE, parameters);
}

 /**
  * Slot 22 takes the document and a key typed as Object and returns a Boolean. The Object key type
  * belongs to the exact signature, so it must stay in step with readBooleanType.
  */
 private static Boolean readBoolean(Document document, Object key) {
  Linkage linked;
  if((linked = Linkage.cells.get(22)) == null) {
    try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", readBooleanType()), (LinkageError) null);
    } catch (LinkageError error) {
            linked = Linkage.keep(22, (Object) null, error);
    }
  }
  try {
    return (Boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key);
} catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}

 /**
  * The parameter order and types here must equal readBoolean's own, since Linkage.site and
  * invokeExact compare types exactly.
  */
 private static java.lang.invoke.MethodType readBooleanType() {
  Class[] parameters = {Document.class, Object.class};
  return java.lang.invoke.MethodType.methodType(Boolean.class, (Class<?>[]) parameters);
}

 /**
  * Slot 23 stores the list read in readFromDocument_2; setBlackListedGroups uses slot 32.
  */
 private static void invokeSetBlackListedGroupsList(PlayersInfoSettings settings, List value) {
  Linkage linked = Linkage.cells.get(23);
  if(linked == null) {
    try {
    	linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setListType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(23, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Shared by slots 23 and 32.
  */
 private static java.lang.invoke.MethodType setListType() {
  Class[] parameters = {PlayersInfoSettings.class, List.class};
  return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
}

 /**
  * Slot 24 takes the document, a key and an element class and returns a List; readFromDocument_2
  * passes String.class as the element class.
  */
 private static List readList(Document document, Object key, Class type) {
  Linkage linked;
  if((linked = Linkage.cells.get(24)) == null) {
    try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", readListType()), (LinkageError) null);
    } catch (LinkageError error) {
            linked = Linkage.keep(24, (Object) null, error);
        }
  }
  try {
    return (List) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(document, key, type);
} catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}

 /**
  * Matches readList's three parameters in the same order.
  */
 private static java.lang.invoke.MethodType readListType() {
  Class[] parameters = {Document.class, Object.class, Class.class};
  return java.lang.invoke.MethodType.methodType(List.class, (Class<?>[]) parameters);
}

 /**
  * Slot 25 stores the int produced by slot 26 during readFromDocument_2.
  */
 private static void invokeSetMinOnlineCount2(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(25);
  if(linked == null) {
    try {
    	linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
   	linked = Linkage.keep(25, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 26 takes the key first and the document second, the reverse of readBoolean and readList.
  * readIntType must keep this same order, because the type check is exact.
  */
 private static int readInt(String key, Document document) {
  Linkage linked = Linkage.cells.get(26);
  if(linked == null) {
    try {
	linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", readIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(26, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(key, document);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Shared by slots 26, 28 and 30.
  */
 private static java.lang.invoke.MethodType readIntType() {
  Class[] parameters = {String.class, Document.class};
  return java.lang.invoke.MethodType.methodType(Integer.TYPE, parameters);
}

 /**
  * Slot 27 stores the value produced by slot 28.
  */
 private static void invokeSetNotifyDelayFromDocument(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(27);
  if(linked == null) {
    try {
    	linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(27, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 28 reads the key at stringConstants index 3.
  */
 private static int readInt2(String key, Document document) {
  Linkage linked = Linkage.cells.get(28);
  if(linked == null) {
    try {
	linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", readIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(28, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(key, document);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 29 stores the value produced by slot 30.
  */
 private static void invokeSetNotifyMessageDeleteDelayFromDocument(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(29);
  if(linked == null) {
    try {
    	linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(29, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 30 reads the key at stringConstants index 4.
  */
 private static int readInt3(String key, Document document) {
  Linkage linked = Linkage.cells.get(30);
  if(linked == null) {
    try {
	linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", readIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(30, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(key, document);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 31, behind isEnabled.
  */
 private static boolean invokeIsEnabled(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(31);
  if(linked == null) {
    try {
    	linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", booleanGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(31, (Object) null, error);
    }
  }
  try {
    return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 32, behind setBlackListedGroups.
  */
 private static void invokeSetBlackListedGroupsList2(PlayersInfoSettings settings, List value) {
  Linkage linked = Linkage.cells.get(32);
  if(linked == null) {
    try {
    	linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setListType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(32, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 33, behind setMinOnlineCount.
  */
 private static void invokeSetMinOnlineCount(PlayersInfoSettings settings, int value) {
  Linkage linked = Linkage.cells.get(33);
  if(linked == null) {
    try {
    	linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", setIntType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(33, (Object) null, error);
    }
  }
  try {
    ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings, value);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }

}

 /**
  * Slot 34, behind getNotifyDelay.
  */
 private static int invokeGetNotifyDelay2(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(34);
  if(linked == null) {
    try {
    	linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(34, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

 /**
  * Slot 35, the last of the 36 cells, behind getMinOnlineCount.
  */
 private static int invokeGetMinOnlineCount2(PlayersInfoSettings settings) {
  Linkage linked = Linkage.cells.get(35);
  if(linked == null) {
    try {
    	linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intGetterType()), (LinkageError) null);
    } catch (LinkageError error) {
    	linked = Linkage.keep(35, (Object) null, error);
    }
  }
  try {
    return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(settings);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

    /**
     * Index table used in place of literal ints. It is built first, since every other table, both
     * array sizes and most indices are read from it.
     */
    private static int[] intConstants;
    /**
     * Holds 28 entries. Indices 0 to 4 are the keys read by readFromDocument_2, 5 to 9 the keys
     * written by createDocument, 10 the separator for splitting specs, and 11 to 27 become
     * callSiteSpecs entries. Any slot can be null, because both decrypt helpers return null on
     * failure.
     */
    private static String[] stringConstants;
    /**
     * Holds 17 separator-joined specs read by lIIlIIIllIllIl; a site name must parse to the index
     * of its spec.
     */
    private static String[] callSiteSpecs;
    /**
     * Field types that getter and setter specs refer to by index: 0 is boolean, 1 is List and 2 is
     * int.
     */
    private static Class<?>[] classConstants;
    /**
     * The settings state. These fields are public, so other code can read or write them directly,
     * bypassing the wrappers.
     */
    public boolean enabled;
    public List<String> blackListedGroups;
    public int notifyMessageDeleteDelay;
    public int notifyDelay;
    public int minOnlineCount;
    static {
        // Order matters: initStringConstants indexes intConstants for every slot, and
        // initCallSiteSpecs copies from stringConstants, so any other order would dereference a
        // null array.
        initIntConstants();
        initStringConstants();
        initCallSiteSpecs();
    }

    /**
     * Base64-decodes the input and reads it as UTF-8 text. It then XORs each character with the
     * key character at position i mod key length, so the key repeats. With a 3-character key,
     * characters 0, 3 and 6 use key character 0, and character 4 uses key character 1.
     */
    private static String decodeXorBase64(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex and i both start at intConstants[0], which is 0, and advance together, so
        // inside the loop keyIndex equals i.
        int keyIndex = PlayersInfoSettings.intConstants[0];
        final char[] chars = decoded.toCharArray();
        for (int length = chars.length, i = PlayersInfoSettings.intConstants[0]; i < length; ++i) {
            final char c = chars[i];
            final int keyPos = keyIndex % keyChars.length;
            sb.append((char)(c ^ keyChars[keyPos]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    /**
     * Delegates to slot 0 and holds no logic of its own.
     */
    public List<String> getBlackListedGroups() {
        return invokeGetBlackListedGroups(this);
    }

    /**
     * Hashes the UTF-8 key and uses the digest bytes as the secret key. It decrypts the
     * Base64-decoded input in mode intConstants[2], which is 2, the value of Cipher.DECRYPT_MODE,
     * then reads the plaintext back as UTF-8.
     */
    private static String decryptDigestKeyed(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(PlayersInfoSettings.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure (algorithm lookup, key, padding or Base64) is printed and turned into a
            // null return, so callers receive null instead of an exception.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills stringConstants, whose length is intConstants[28], 28. The index expressions look
     * shuffled, but tracing them through intConstants gives slots 0 to 27 in numeric order, each
     * written once; for example intConstants[16] is 14 and intConstants[14] is 15.
     */
    private static void initStringConstants() {
        (PlayersInfoSettings.stringConstants = new String[PlayersInfoSettings.intConstants[28]])[PlayersInfoSettings.intConstants[0]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[1]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[2]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[3]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[4]] = decodeXorBase64("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[5]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[6]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[7]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[8]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[9]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[10]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[12]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[13]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[15]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[16]] = decodeXorBase64("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[14]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[17]] = decodeXorBase64("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[11]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[18]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[19]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[20]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[21]] = decodeXorBase64("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[22]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[23]] = decodeXorBase64("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[24]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[25]] = decryptDes("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[26]] = decryptDigestKeyed("", "");
        PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[27]] = decryptDigestKeyed("", "");
    }

    /**
     * Delegates to slot 2.
     */
    public void setNotifyDelay(final int notifyDelay) {
        invokeSetNotifyDelay(this, notifyDelay);
    }

    /**
     * Delegates to slot 3.
     */
    public int getNotifyMessageDeleteDelay() {
        return invokeGetNotifyMessageDeleteDelay(this);
    }

    /**
     * Builds a new Document by nesting five put wrappers. Java evaluates the innermost call first,
     * so the puts run in the order enabled, blacklisted groups, minOnlineCount, notifyDelay,
     * notifyMessageDeleteDelay, under the keys at stringConstants 5 to 9. Each wrapper's returned
     * Document becomes the first argument of the next outer call. Ints and the flag are boxed
     * through slots 9, 12, 14 and 16 to fit the Object parameter.
     */
    @Override
    public Document createDocument() {
        return putValue1(putValue2(putValue3(putValue4(putValue5(new Document(), PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[5]], boxBoolean(invokeGetEnabled(this))), PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[6]], invokeGetBlackListedGroupsValue(this)), PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[7]], boxInteger(invokeGetMinOnlineCount(this))), PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[8]], boxInteger2(invokeGetNotifyDelay(this))), PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[9]], boxInteger3(invokeGetNotifyMessageDeleteDelayValue(this)));
    }

    /**
     * Delegates to slot 18.
     */
    public void setNotifyMessageDeleteDelay(final int notifyMessageDeleteDelay) {
        invokeSetNotifyMessageDeleteDelay(this, notifyMessageDeleteDelay);
    }

    /**
     * Fills all 17 callSiteSpecs slots, one from each of stringConstants 11 to 27. For example,
     * callSiteSpecs[4] takes stringConstants[intConstants[12]], which is stringConstants[11], and
     * callSiteSpecs[1] takes stringConstants[17]. It then sizes classConstants from
     * intConstants[3], which is 3.
     */
    private static void initCallSiteSpecs() {
        callSiteSpecs = new String[PlayersInfoSettings.intConstants[11]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[4]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[12]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[9]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[13]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[14]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[15]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[2]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[16]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[13]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[14]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[3]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[17]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[1]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[11]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[10]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[18]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[6]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[19]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[16]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[20]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[15]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[21]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[8]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[22]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[5]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[23]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[0]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[24]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[12]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[25]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[17]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[26]];
        PlayersInfoSettings.callSiteSpecs[PlayersInfoSettings.intConstants[7]] = PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[27]];
        classConstants = new Class[PlayersInfoSettings.intConstants[3]];
        PlayersInfoSettings.classConstants[PlayersInfoSettings.intConstants[1]] = List.class;
        PlayersInfoSettings.classConstants[PlayersInfoSettings.intConstants[0]] = Boolean.TYPE;
        PlayersInfoSettings.classConstants[PlayersInfoSettings.intConstants[2]] = Integer.TYPE;
    }

    /**
     * Builds 29 entries. Most indices hold their own value, but indices 11 to 17 hold 17, 11, 12,
     * 15, 13, 14 and 16, so intConstants[11] yields 17, the callSiteSpecs length. Entries 1 to 3
     * are the lengths of strings of one, two and three spaces.
     */
    private static void initIntConstants() {
        (intConstants = new int[29])[0] = 0;
        PlayersInfoSettings.intConstants[1] = " ".length();
        PlayersInfoSettings.intConstants[2] = "  ".length();
        PlayersInfoSettings.intConstants[3] = "   ".length();
        PlayersInfoSettings.intConstants[4] = 4;
        PlayersInfoSettings.intConstants[5] = 5;
        PlayersInfoSettings.intConstants[6] = 6;
        PlayersInfoSettings.intConstants[7] = 7;
        PlayersInfoSettings.intConstants[8] = 8;
        PlayersInfoSettings.intConstants[9] = 9;
        PlayersInfoSettings.intConstants[10] = 10;
        PlayersInfoSettings.intConstants[11] = 17;
        PlayersInfoSettings.intConstants[12] = 11;
        PlayersInfoSettings.intConstants[13] = 12;
        PlayersInfoSettings.intConstants[14] = 15;
        PlayersInfoSettings.intConstants[15] = 13;
        PlayersInfoSettings.intConstants[16] = 14;
        PlayersInfoSettings.intConstants[17] = 16;
        PlayersInfoSettings.intConstants[18] = 18;
        PlayersInfoSettings.intConstants[19] = 19;
        PlayersInfoSettings.intConstants[20] = 20;
        PlayersInfoSettings.intConstants[21] = 21;
        PlayersInfoSettings.intConstants[22] = 22;
        PlayersInfoSettings.intConstants[23] = 23;
        PlayersInfoSettings.intConstants[24] = 24;
        PlayersInfoSettings.intConstants[25] = 25;
        PlayersInfoSettings.intConstants[26] = 26;
        PlayersInfoSettings.intConstants[27] = 27;
        PlayersInfoSettings.intConstants[28] = 28;
    }

    // Bootstrap for the dynamic call sites: the site name is an index into callSiteSpecs,
    // whose entry holds owner class, member name, descriptor or type index, and a kind marker.
    private static CallSite lIIlIIIllIllIl(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as a decimal index into callSiteSpecs, and that spec is
            // split on stringConstants[10]. A non-numeric name throws NumberFormatException, which
            // the catch below absorbs.
            final String[] split = PlayersInfoSettings.callSiteSpecs[Integer.parseInt(siteName)].split(PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[10]]);
            // Spec field 0 is a class name loaded with Class.forName; field 1 is the member name.
            final Class<?> owner = Class.forName(split[PlayersInfoSettings.intConstants[0]]);
            final String name = split[PlayersInfoSettings.intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind comes from the length of field 3, not its content. Lengths 0 to 2 mean a
            // method: 2 gives findVirtual, while 0 or 1 gives findStatic. Length 3 gives
            // findGetter, 4 findStaticGetter, 5 findSetter, and 6 or more findStaticSetter.
            final int kind = split[PlayersInfoSettings.intConstants[3]].length();
            if (kind <= PlayersInfoSettings.intConstants[2]) {
                // For methods, field 2 is a JVM method descriptor, resolved with this class's
                // loader so its classes are found where this class lives.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[PlayersInfoSettings.intConstants[2]], PlayersInfoSettings.class.getClassLoader());
                if (kind == PlayersInfoSettings.intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            }
            else {
                // For fields, field 2 is instead a decimal index into classConstants; for example,
                // "2" selects int.
                final Class fieldType = PlayersInfoSettings.classConstants[Integer.parseInt(split[PlayersInfoSettings.intConstants[2]])];
                if (kind == PlayersInfoSettings.intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == PlayersInfoSettings.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == PlayersInfoSettings.intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so once a wrapper caches it the member
            // it resolved stays bound.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Failures are printed and turned into null. Linkage.site then fails its CallSite
            // check and throws ClassCastException, which it wraps in BootstrapMethodError, a
            // LinkageError that the calling wrapper caches for its slot.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to slot 19.
     */
    public void setEnabled(final boolean enabled) {
        invokeSetEnabled(this, enabled);
    }

    /**
     * Reads the keys at stringConstants 0 to 4 and stores each through its own setter slot. The
     * flag goes through readBoolean then unboxBoolean, the list through readList with
     * String.class, and the three ints through the readInt wrappers. Returns this, so the caller
     * gets the same populated instance.
     */
    @Override
    public DocumentCommon readFromDocument_2(final Document document) {
        invokeSetEnabledFromDocument(this, unboxBoolean(readBoolean(document, PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[0]])));
        invokeSetBlackListedGroupsList(this, readList(document, PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[1]], String.class));
        invokeSetMinOnlineCount2(this, readInt(PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[2]], document));
        invokeSetNotifyDelayFromDocument(this, readInt2(PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[3]], document));
        invokeSetNotifyMessageDeleteDelayFromDocument(this, readInt3(PlayersInfoSettings.stringConstants[PlayersInfoSettings.intConstants[4]], document));
        return this;
    }

    /**
     * Works like decryptDigestKeyed but with DES. Arrays.copyOf cuts the digest to intConstants[8]
     * bytes, which is 8 (the DES key length), or zero-pads it if shorter. The cipher is opened in
     * mode 2, decrypt.
     */
    private static String decryptDes(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PlayersInfoSettings.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(PlayersInfoSettings.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // A failure is printed and yields null, as in the other decrypt helper.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to slot 31.
     */
    public boolean isEnabled() {
        return invokeIsEnabled(this);
    }

    /**
     * Delegates to slot 32.
     */
    public void setBlackListedGroups(final List<String> blackListedGroups) {
        invokeSetBlackListedGroupsList2(this, blackListedGroups);
    }

    /**
     * Delegates to slot 33.
     */
    public void setMinOnlineCount(final int minOnlineCount) {
        invokeSetMinOnlineCount(this, minOnlineCount);
    }

    /**
     * Delegates to slot 34.
     */
    public int getNotifyDelay() {
        return invokeGetNotifyDelay2(this);
    }

    /**
     * Delegates to slot 35.
     */
    public int getMinOnlineCount() {
        return invokeGetMinOnlineCount2(this);
    }

    /**
     * One cell holds either a resolved value or the LinkageError that stopped resolution, so a
     * failed link fails the same way on every later call of its wrapper.
     */
    private static final class Linkage
    {

        /**
         * Provides one cell per wrapper slot, 0 to 35. The atomic array lets concurrent first
         * calls settle on a single stored cell.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(36);

        static Linkage keep(int slot, Object value, LinkageError error) {

            // compareAndSet installs only while the slot is still null. If two threads link at
            // once, the first stored cell wins and both return it; the other result is dropped.
            Linkage.cells.compareAndSet(slot, null, new Linkage(value, error));
            return Linkage.cells.get(slot);
        }

        /**
         * Calls the bootstrap with the given arguments (lookup, name, type) and checks that the
         * result is a CallSite whose target type equals with[2], the requested type. Errors pass
         * through unchanged; any other throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapDelegate, Object... with ) {

            try {
                Object site = bootstrapDelegate.invokeWithArguments(with);

                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                } else if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(with[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable nonError) {
                throw new BootstrapMethodError(nonError);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, runs it,
         * and passes the result through an identity handle of the class in with[2]. That converts
         * the result to the class as invoke does. Errors are wrapped the same way as in site.
         */
        static Object constant(MethodHandle bootstrapDelegate, Object... with ) {

            Object contant;

            try {
                if (bootstrapDelegate.type().parameterCount() < 2 || bootstrapDelegate.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                contant = MethodHandles.identity((Class<?>) with[2]).invoke(bootstrapDelegate.invokeWithArguments(with));
            } catch (Error e) {
                throw e;
            } catch (Throwable nonError) {
                throw new BootstrapMethodError(nonError);
            }

            return contant;
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {

                return (LinkageError) exception.getCause();
            } else {

                LinkageError failure = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException)    failure = new IllegalAccessError(exception.getMessage());
                if (exception instanceof NoSuchMethodException)     failure = new NoSuchMethodError(exception.getMessage());
                if (exception instanceof NoSuchFieldException)      failure = new NoSuchFieldError(exception.getMessage());
                // The new error's cause is the original cause if one exists, else the exception
                // itself, so the trace keeps the root reason.
                failure.initCause(exception.getCause() == null ? exception : exception.getCause());
                return failure;

            }
        }

        /**
         * The unchecked cast to T makes the compiler treat the throw as unchecked at call sites.
         * Checked exceptions from invokeExact therefore propagate unwrapped and undeclared. The
         * method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e ) throws T 
        {

            throw (T) e;
        }

        /**
         * get() returns this only when error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {

            this.value = value;
            this.error = error;
        }

        /**
         * Throws the same stored error instance on every call once linking has failed.
         */
        Object get() {

            if (error != null) throw error;
            return value;
        }
    }
}
