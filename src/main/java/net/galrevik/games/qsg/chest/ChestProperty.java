/*
 * Holds a chest's min, max, current and percent values plus a limit fixed at construction, but
 * every read, write, copy and two-int computation goes through a method handle linked on first use
 * instead of touching the fields directly. When the class is initialized, the static block fills
 * AI with small integers, STR with decoded strings, MTR with link entries copied from STR, and MTD
 * with a field type. On its first call, each private helper asks bootstrapInvokedynamic, reached
 * through bootstrapHandle, to split one MTR entry into owner, name, kind and descriptor and build
 * a constant call site. That site, or the error from linking it, is stored in LinkageCache.cells
 * so later calls reuse it.
 */
package net.galrevik.games.qsg.chest;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChestProperty {

   /**
    * Set once in the constructor from the raw constructor arguments; getLimit does not read this
    * field directly but goes through a linked handle.
    */
   public final int limit;
   /**
    * These fields are public and mutable, so code elsewhere can change them without going through
    * the setters, whose writes all pass through cached handles.
    */
   public int min;
   public int max;
   public int current;
   public int percent;

   public ChestProperty(int min, int max, int percent) {
      // Class initialization has already run by now, so AI and the link tables are filled before
      // the first handle is linked here; the current value starts at AI[0].
      initCurrent(this, AI[0]);
      initMin(this, min);
      initMax(this, max);
      initPercent(this, percent);
      // The limit is computed from the constructor arguments through the linked two-int handle,
      // not from the values just written, and it is assigned after the four handle writes.
      this.limit = computeLimit(min, max);
   }

   public void limit(){
      // A read and a write through two separate handles, adding AI[1] (one, from the length of a
      // single-space string); two threads calling this together can lose an increment.
      writeCount(this, readCount(this) + AI[1]);
   }

   public boolean isActive(){
      // Applies the linked two-int computation to AI[0] and the stored min, then compares that
      // result with the stored max; equality still counts as active.
      return computeSpan(AI[0], readStoredMin(this)) <= readStoredMax(this);
   }

   public boolean isReached(){
      // Equal values count as reached, because the test is greater-or-equal.
      return readCurrentValue(this) >= readTargetValue(this);
   }

   public int getLimit(){
      return readLimit(this);
   }

   public int getMin(){
      return readMin(this);
   }

   public int getMax(){
      return readMax(this);
   }

   public int getCurrent(){
      return readCurrent(this);
   }

   /**
    * No check against min or max is made here; the value goes straight to the linked write handle.
    */
   public void setCurrent(int current) {
      writeCurrent(this, current);
   }

   public void setMin(int min) {
      writeMin(this, min);
   }

   public void setMax(int max) {
      writeMax(this, max);
   }

   public void setPercent(int percent) {
      writePercent(this, percent);
   }

   public int getPercent() {
      return readPercent(this);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Returns whatever the linked handle of type (ChestProperty)ChestProperty produces, rather
      // than calling Object.clone.
      return cloneProperty(this);
   }

   public ChestProperty clone_2() {
      // Builds a new instance from three values read through handles, so the constructor
      // recomputes limit and sets current to AI[0] again instead of copying it.
      return new ChestProperty(copyMin(this), copyMax(this), copyPercent(this));
   }

    // region [ENCODED-STRINGS]
    private static String DECRYPT_XOR(String str, String key) {
        // Base64-decodes first and reads the bytes as UTF-8; the XOR then works on those chars,
        // not on the raw bytes.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keys = key.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            // The key repeats cyclically: with a three-char key, char 4 of the input is XORed with
            // keys[1], because 4 % 3 = 1.
            decrypted.append((char) (str.charAt(i) ^ keys[i % keys.length]));
        }
        return String.valueOf(decrypted);
    }
    private static String DECRYPT_DES(String str, String key) {
        try {
            var sha = MessageDigest.getInstance("");
            // The key is hashed, and the digest is cut to AI[11] bytes to form the DES key.
            var secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), AI[11]), "DES");
            var cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so the STR slot that
            // receives the result holds null.
            e.printStackTrace();
            return null;
        }

    }
    private static String DECRYPT_CIPHER(String str, String key) {
        try {
            var sha = MessageDigest.getInstance("");
            // Unlike the DES variant, the whole digest is used as key material and is not
            // truncated.
            var secretKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            var cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // endregion

    private static Class[] MTD;
    /**
     * Decoded strings indexed through AI; slot AI[0] also serves as the separator that splits MTR
     * entries.
     */
    private static String[] STR;
    /**
     * Packed link entries; the name string passed to the bootstrap is parsed as an index into this
     * array.
     */
    private static String[] MTR;
    /**
     * Small integer constants used as array indices and sizes throughout the class.
     */
    private static int[] AI;
    // Resolves the handle for a call site from the packed "owner, name, kind, descriptor" entry of MTR.
    private static CallSite bootstrapInvokedynamic(MethodHandles.Lookup callerClass,String index,MethodType callSiteType)
            throws IllegalAccessException, NoSuchMethodException {
        try{
            // Parts after the split: [AI[0]] owner class name, [AI[1]] member name, [AI[2]] kind
            // marker, [AI[3]] type.
            String[] data=MTR[Integer.parseInt(index)].split(STR[AI[0]]);
            Class<?> target=Class.forName(data[AI[0]]);
            String methodName=data[AI[1]];
            MethodHandle mh=null;
            // Only the length of the kind part matters; its characters are never read.
            int flags=data[AI[2]].length();
            // Lengths above AI[3] (two) select a field accessor, whose type comes from MTD at the
            // index written in the fourth part; length three gives an instance getter.
            if(flags>AI[3]){
                Class<?> type=MTD[Integer.parseInt(data[AI[3]])];
                if(flags==AI[2]){
                    mh=callerClass.findGetter(target,methodName,type);
                }else if(flags==AI[4]){
                    mh=callerClass.findStaticGetter(target,methodName,type);
                }else if(flags==AI[5]){
                    mh=callerClass.findSetter(target,methodName,type);
                }else{
                mh=callerClass.findStaticSetter(target,methodName,type);
                }
            }else{
                // Lengths of two or less treat the fourth part as a method descriptor, resolved
                // with this class's loader; a length of exactly two gives a virtual lookup,
                // anything shorter a static one.
                MethodType type=MethodType.fromMethodDescriptorString(data[AI[3]],ChestProperty.class.getClassLoader());
                if(flags==AI[3]){
                mh=callerClass.findVirtual(target,methodName,type);
                }else {
                mh=callerClass.findStatic(target,methodName,type);
                }
            }
            // The target of a ConstantCallSite can never be relinked, so each cell keeps the same
            // handle for as long as the class is loaded.
            return new ConstantCallSite(mh);
        }catch (Exception e){
            e.printStackTrace();
            // A null result reaches LinkageCache.callSite, which fails its instanceof test and
            // throws ClassCastException, wrapped into BootstrapMethodError.
            return null;
        }
    }
    private static void initInts() {
        // Thirteen slots, and every index from 0 to 12 is assigned below.
        AI=new int[13];
        AI[0]=(0x47 ^ 0x49 ^ (0x6A ^ 0x4)) & (70 + 10 - 1 + 173 ^ 4 + 135 - 29 + 46 ^ -" ".length());
        // AI[1], AI[3] and AI[2] are one, two and three, taken from the lengths of the string
        // literals.
        AI[1]=" ".length();
        AI[2]="   ".length();
        AI[3]="  ".length();
        AI[4]=97 + 163 - 175 + 79 ^ 151 + 89 - 227 + 147;
        AI[5]=0x4F ^ 0x4A;
        AI[6]=0x12 ^ 0x19;
        AI[7]=0x6A ^ 0x63;
        AI[8]=0x89 ^ 0xA5 ^ (0x89 ^ 0xA3);
        AI[9]=0xE8 ^ 0x95 ^ (0xDE ^ 0xA9);
        AI[10]=0x75 ^ 0x27 ^ (0x24 ^ 0x71);
        AI[11]=2 ^ 0x1A ^ (0x59 ^ 0x49);
        AI[12]=40 + 128 - 137 + 139 ^ 30 + 103 - 94 + 127;
    }
    private static void initStrings() {
        // The twelve entries are filled in a scattered index order; the order of calls does not
        // matter, because each decode stands alone.
        STR=new String[AI[12]];
        STR[AI[0]]=DECRYPT_CIPHER("","");
        STR[AI[1]]=DECRYPT_DES("","");
        STR[AI[3]]=DECRYPT_XOR("","");
        STR[AI[2]]=DECRYPT_CIPHER("","");
        STR[AI[4]]=DECRYPT_XOR("","");
        STR[AI[5]]=DECRYPT_CIPHER("","");
        STR[AI[8]]=DECRYPT_DES("","");
        STR[AI[10]]=DECRYPT_DES("","");
        STR[AI[11]]=DECRYPT_CIPHER("","");
        STR[AI[7]]=DECRYPT_XOR("","");
        STR[AI[9]]=DECRYPT_XOR("","");
        STR[AI[6]]=DECRYPT_CIPHER("","");
    }
    private static void initMTR() {
        // MTR takes STR entries in a shuffled order, so the MTR index a helper links by differs
        // from the STR index that holds the text.
        MTR=new String[AI[6]];
        MTR[AI[7]]=STR[AI[1]];
        MTR[AI[5]]=STR[AI[3]];
        MTR[AI[0]]=STR[AI[2]];
        MTR[AI[8]]=STR[AI[4]];
        MTR[AI[9]]=STR[AI[5]];
        MTR[AI[3]]=STR[AI[8]];
        MTR[AI[2]]=STR[AI[10]];
        MTR[AI[1]]=STR[AI[11]];
        MTR[AI[11]]=STR[AI[7]];
        MTR[AI[10]]=STR[AI[9]];
        MTR[AI[4]]=STR[AI[6]];
    }
    private static void initMTDTable() {
        // Only the slot at AI[0] is filled, with int.class, so int is the only type a field-kind
        // entry can resolve to.
        MTD=new Class[AI[1]];
        MTD[AI[0]]=int.class;
    }

    static {
        // The order is required: strings are indexed by AI, MTR copies from STR, and nothing reads
        // MTD until linking.
        initInts();
        initStrings();
        initMTR();
        initMTDTable();
    }

    private static int readPercent(ChestProperty instance) {
        // Each helper owns one fixed cell index; sharing an index with another helper would make
        // both use whichever site was linked first.
        LinkageCache cached=LinkageCache.cells.get(0);
        if(cached==null){
        try{
            // The bootstrap receives this class's Lookup, the name string and the expected call
            // type, and callSite checks the returned target against that type.
            cached=LinkageCache.keep(0,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        // The LinkageError is stored so every later call rethrows the same error without trying to
        // link again.
        cached=LinkageCache.keep(0,null,e);
        }
        }
        try{
        // invokeExact needs the call shape (ChestProperty)int to match exactly; the (int) cast is
        // part of that shape and cannot be widened.
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        // pass rethrows the throwable unchanged, checked ones included, without wrapping them.
        throw LinkageCache.pass(e);
        }
    }
    private static MethodHandle bootstrapHandle() {
        LinkageCache cached=LinkageCache.cells.get(1);
        if(cached==null){
            try{
                // The bootstrap handle itself is cached in cell 1, separate from the call sites,
                // so it is looked up once and then shared by all helpers.
                cached=LinkageCache.keep(1,MethodHandles.lookup().findStatic(ChestProperty.class,"",bootstrapType()),null);
            }catch (ReflectiveOperationException e){
                // Reflective exceptions are turned into LinkageError subclasses so they fit the
                // cache's error slot.
                cached=LinkageCache.keep(1,null, LinkageCache.failure(e));
            }catch (LinkageError e){
                cached=LinkageCache.keep(1,null,e);
            }
        }
        // Throws the stored error if looking up the bootstrap handle failed.
        return (MethodHandle)cached.get();
    }
    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType) to CallSite shape matches bootstrapInvokedynamic's
        // parameters, which is what the static lookup needs.
        return MethodType.methodType(CallSite.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class});
    }
    private static MethodType readerType() {
        // Shape shared by every int reader: one ChestProperty in, int out.
        return MethodType.methodType(int.class,new Class<?>[]{ChestProperty.class});
    }
    private static void writeMax(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(2);
        if(cached==null){
        try{
            cached=LinkageCache.keep(2,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(2,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static MethodType writerType() {
        // Shape shared by every int writer: ChestProperty and int in, no result.
        return MethodType.methodType(void.class,new Class<?>[]{ChestProperty.class,int.class});
    }
    private static ChestProperty cloneProperty(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(3);
        if(cached==null){
        try{
            cached=LinkageCache.keep(3,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",copierType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(3,null,e);
        }
        }
        try{
        // The cast to ChestProperty must match copierType's return type for invokeExact to accept
        // the call.
        return (ChestProperty)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static MethodType copierType() {
        // One instance in, one instance out, as cloneProperty's invokeExact call expects.
        return MethodType.methodType(ChestProperty.class,new Class<?>[]{ChestProperty.class});
    }
    private static int readCurrent(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(4);
        if(cached==null){
        try{
            cached=LinkageCache.keep(4,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(4,null,e);
        }
        }
        try{
        // Same linking and caching path as readPercent, but in cell 4, so its target is resolved
        // separately.
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void writePercent(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(5);
        if(cached==null){
        try{
            cached=LinkageCache.keep(5,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(5,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readLimit(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(6);
        if(cached==null){
        try{
            cached=LinkageCache.keep(6,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(6,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void writeCurrent(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(7);
        if(cached==null){
        try{
            cached=LinkageCache.keep(7,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(7,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int copyMin(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(8);
        if(cached==null){
        try{
            cached=LinkageCache.keep(8,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(8,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int copyMax(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(9);
        if(cached==null){
        try{
            cached=LinkageCache.keep(9,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(9,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int copyPercent(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(10);
        if(cached==null){
        try{
            cached=LinkageCache.keep(10,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(10,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int computeSpan(int first,int second) {
        LinkageCache cached=LinkageCache.cells.get(11);
        if(cached==null){
        try{
            // Two ints in and one int out; computeSpan and computeLimit share this shape but link
            // separate sites in cells 11 and 21.
            cached=LinkageCache.keep(11,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",intPairType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(11,null,e);
        }
        }
        try{
        // The arguments are passed in order (first, second); swapping them changes the result
        // whenever the target does not commute.
        return (int)((CallSite)cached.get()).getTarget().invokeExact(first,second);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static MethodType intPairType() {
        return MethodType.methodType(int.class,new Class<?>[]{int.class,int.class});
    }
    private static int readStoredMin(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(12);
        if(cached==null){
        try{
            cached=LinkageCache.keep(12,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(12,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readStoredMax(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(13);
        if(cached==null){
        try{
            cached=LinkageCache.keep(13,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(13,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readMax(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(14);
        if(cached==null){
        try{
            cached=LinkageCache.keep(14,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(14,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void writeCount(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(15);
        if(cached==null){
        try{
            cached=LinkageCache.keep(15,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(15,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readCount(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(16);
        if(cached==null){
        try{
            cached=LinkageCache.keep(16,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(16,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void initCurrent(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(17);
        if(cached==null){
        try{
            // Each constructor write uses its own cell, so the first construction links four sites
            // and later constructions reuse them.
            cached=LinkageCache.keep(17,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(17,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void initMin(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(18);
        if(cached==null){
        try{
            cached=LinkageCache.keep(18,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(18,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void initMax(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(19);
        if(cached==null){
        try{
            cached=LinkageCache.keep(19,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(19,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void initPercent(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(20);
        if(cached==null){
        try{
            cached=LinkageCache.keep(20,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(20,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int computeLimit(int first,int second) {
        LinkageCache cached=LinkageCache.cells.get(21);
        if(cached==null){
        try{
            cached=LinkageCache.keep(21,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",intPairType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(21,null,e);
        }
        }
        try{
        // Computed once per construction from the raw min and max, before any field is read back.
        return (int)((CallSite)cached.get()).getTarget().invokeExact(first,second);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readMin(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(22);
        if(cached==null){
        try{
            cached=LinkageCache.keep(22,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(22,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static void writeMin(ChestProperty instance,int value) {
        LinkageCache cached=LinkageCache.cells.get(23);
        if(cached==null){
        try{
            cached=LinkageCache.keep(23,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",writerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(23,null,e);
        }
        }
        try{
        ((CallSite)cached.get()).getTarget().invokeExact(instance,value);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readCurrentValue(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(24);
        if(cached==null){
        try{
            cached=LinkageCache.keep(24,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(24,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }
    private static int readTargetValue(ChestProperty instance) {
        LinkageCache cached=LinkageCache.cells.get(25);
        if(cached==null){
        try{
            cached=LinkageCache.keep(25,LinkageCache.callSite(bootstrapHandle(),MethodHandles.lookup(),"",readerType()),null);
        }catch (LinkageError e){
        cached=LinkageCache.keep(25,null,e);
        }
        }
        try{
        return (int)((CallSite)cached.get()).getTarget().invokeExact(instance);
        }catch (Throwable e){
        throw LinkageCache.pass(e);
        }
    }

    private static final class LinkageCache {
        /**
         * Twenty-six cells cover indices 0 to 25 used by the helpers; a new helper needs an unused
         * index and a larger array.
         */
        static final AtomicReferenceArray<LinkageCache> cells=new AtomicReferenceArray<>(26);
        private final Object value;
        private final LinkageError error;
        /**
         * Exactly one of value and error is meant to matter: get() returns value only when error
         * is null.
         */
        private LinkageCache(Object value,LinkageError error){this.value=value;this.error=error;}
        /**
         * compareAndSet installs an entry only into an empty cell, so if two threads link at once,
         * both get back the entry that won, and each cell keeps its first result for life.
         */
        static LinkageCache keep(int index,Object value,LinkageError error){cells.compareAndSet(index,null,new LinkageCache(value,error));return cells.get(index);}
        Object get(){
            if(error!=null){
            throw error;
            }
            return value;
        }
        static Object callSite(MethodHandle bootstrap,Object... arguments){
            try{
            // The arguments are Lookup, name string and expected MethodType, given in that order
            // to the bootstrap.
            Object result=bootstrap.invokeWithArguments(arguments);
            if(!(result instanceof CallSite)){
            throw new ClassCastException();
            }
            // arguments[2] is the expected type; a mismatch is caught here, so the failure shows
            // up at link time instead of as a later invokeExact failure.
            if(!((CallSite)result).getTarget().type().equals(arguments[2])){
            throw new WrongMethodTypeException();
            }
            return result;
            }catch(Error e){
            throw e;
            }catch(Throwable e){
            throw new BootstrapMethodError(e);
            }
        }
        static Object constant(MethodHandle bootstrap,Object... arguments){
            try{
            // Requires at least two parameters with Lookup first, the usual bootstrap shape,
            // before invoking.
            if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class){throw new BootstrapMethodError();}
            // arguments[2] is read as a Class, and the identity handle of that class converts the
            // bootstrap's result to that type.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }catch(Error e){
            throw e;
            }catch(Throwable e){
            throw new BootstrapMethodError(e);
            }
        }
        static LinkageError failure(ReflectiveOperationException e){
            // A LinkageError already carried as the cause is returned as is instead of being
            // wrapped again.
            if(e.getCause()instanceof LinkageError){
            return (LinkageError)e.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced by a closer match for access,
            // method and field failures.
            LinkageError le=new IncompatibleClassChangeError(e.getMessage());
            if(e instanceof IllegalAccessException){
            le=new IllegalAccessError(e.getMessage());
            }
            if(e instanceof NoSuchMethodException){
            le=new NoSuchMethodError(e.getMessage());
            }
            if(e instanceof NoSuchFieldException){
            le=new NoSuchFieldError(e.getMessage());
            }
            // The cause points at the original cause when there is one, otherwise at the
            // reflective exception itself.
            le.initCause(e.getCause()==null?e:e.getCause());
            return le;
        }
        static <T extends Throwable>RuntimeException pass(Throwable throwable)throws T{
            // The generic cast is erased, so a checked throwable leaves without a throws clause;
            // the RuntimeException return type only lets callers write throw pass(e).
            throw (T)throwable;
        }
    }
}
