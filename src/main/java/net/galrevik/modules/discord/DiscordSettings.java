/*
 * Holds a bot's settings as seven string fields and two BSON documents, and converts them to and
 * from an org.bson Document through readFromDocument and createDocument. No accessor touches a
 * field directly: each one calls a method handle that is found on first use. A bootstrap step
 * reads a spec string, resolves a class and member with MethodHandles.Lookup, and wraps the result
 * in a ConstantCallSite. The static initializer runs in a fixed order: first an index table, then
 * a string table filled by three decoders, then a spec table built from those strings. Each call
 * site keeps its outcome, either a handle or an error, in its own slot of a shared 56-slot array,
 * so a site is linked once and any failure is replayed on every later call.
 */
package net.galrevik.modules.discord;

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

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

/**
 * Extends DocumentCommon with Document as its type argument, so readFromDocument takes an org.bson
 * Document and createDocument returns one.
 */
public class DiscordSettings extends DocumentCommon<Document> {

    /**
     * These fields are public, so outside code can read and write them directly without going
     * through the handle-based accessors below. All of them start as null.
     */
    public String name, token, mainGuildId, commandPrefix, logChannelId, botChannelId, lobbyChannelId;

    /**
     * Nested BSON documents. readFromDocument casts the values it reads for its two document
     * entries to Document before applying them.
     */
    public Document emotes, moduleSettings;

    /**
     * Leaves every field null. Callers fill the object through readFromDocument or the setters.
     */
    public DiscordSettings(){

    }

    /**
     * Reads nine entries in turn, keyed by utils[0] through utils[8], and hands each value to a
     * matching apply helper. Every read helper and every apply helper has its own cache slot, so
     * each entry links on its own the first time it is used. Returns this, so the call can be
     * chained right after construction.
     */
    @Override
    public DiscordSettings readFromDocument(Document document) {
        applyString0(this, readString0(document, utils[bsmstore0[0]]));
        // The cast throws ClassCastException if the read helper returns a non-null value that is
        // not a Document. The same holds for the second document entry at position 6.
        applyDocument1(this, (Document) readObject1(document, utils[bsmstore0[1]], Document.class));
        applyString2(this, readString2(document, utils[bsmstore0[2]]));
        applyString3(this, readString3(document, utils[bsmstore0[3]]));
        applyString4(this, readString4(document, utils[bsmstore0[4]]));
        applyString5(this, readString5(document, utils[bsmstore0[5]]));
        applyDocument6(this, (Document) readObject6(document, utils[bsmstore0[6]], Document.class));
        applyString7(this, readString7(document, utils[bsmstore0[7]]));
        applyString8(this, readString8(document, utils[bsmstore0[8]]));
        return this;
    }

    /**
     * Builds a new Document by chaining nine put helpers keyed by utils[9] through utils[17]. Each
     * put returns the Document that the next put receives, and the last put's result is returned.
     * The values come from export helpers: seven return String, and the ones at positions 10 and
     * 15 return Document.
     */
    @Override
    public Document createDocument() {
        Document document = putValue9(new Document(), utils[bsmstore0[9]], exportValue9(this));
        document = putValue10(document, utils[bsmstore0[10]], exportValue10(this));
        document = putValue11(document, utils[bsmstore0[11]], exportValue11(this));
        document = putValue12(document, utils[bsmstore0[12]], exportValue12(this));
        document = putValue13(document, utils[bsmstore0[13]], exportValue13(this));
        document = putValue14(document, utils[bsmstore0[14]], exportValue14(this));
        document = putValue15(document, utils[bsmstore0[15]], exportValue15(this));
        document = putValue16(document, utils[bsmstore0[16]], exportValue16(this));
        return putValue17(document, utils[bsmstore0[17]], exportValue17(this));
    }
/**
 * Index table. bsmstore0[i] equals i except in slots 19 to 22, which hold 22, 19, 20 and 21. For
 * example, bsmstore0[19] is 22, the size of the spec table, and bsmstore0[20] is 19.
 */
private static int[] bsmstore0;
static{initStatics();}
/**
 * The order is required. Both string and spec setup index through bsmstore0, and the spec table
 * copies entries out of utils, so utils must be filled first.
 */
private static void initStatics(){initNumbers();initStrings();initBootstrapSpecs();}
/**
 * Decoded string table with 41 entries. utils[0..8] are read keys, utils[9..17] are write keys,
 * utils[18] is the separator BSM splits on, and utils[19..40] are the raw spec strings.
 */
private static String[] utils;
/**
 * Specs for bootstrap indices 0 to 21. BSM parses its name argument as an integer index into this
 * table.
 */
private static String[] bootstrapSpecs;
/**
 * Field types for getter and setter specs, picked by a numeric index inside the spec.
 */
private static Class[] BootstrapCalls;
/**
 * Fills all 22 spec slots from utils[19..40] in a shuffled order. For example, bsmstore0[13] is 13
 * and bsmstore0[20] is 19, so spec 13 becomes utils[19]. Each slot from 0 to 21 is assigned
 * exactly once.
 */
private static void initBootstrapSpecs(){
bootstrapSpecs=new String[bsmstore0[19]];
bootstrapSpecs[bsmstore0[13]]=utils[bsmstore0[20]];
bootstrapSpecs[bsmstore0[11]]=utils[bsmstore0[21]];
bootstrapSpecs[bsmstore0[20]]=utils[bsmstore0[22]];
bootstrapSpecs[bsmstore0[7]]=utils[bsmstore0[19]];
bootstrapSpecs[bsmstore0[2]]=utils[bsmstore0[23]];
bootstrapSpecs[bsmstore0[15]]=utils[bsmstore0[24]];
bootstrapSpecs[bsmstore0[9]]=utils[bsmstore0[25]];
bootstrapSpecs[bsmstore0[12]]=utils[bsmstore0[26]];
bootstrapSpecs[bsmstore0[16]]=utils[bsmstore0[27]];
bootstrapSpecs[bsmstore0[1]]=utils[bsmstore0[28]];
bootstrapSpecs[bsmstore0[14]]=utils[bsmstore0[29]];
bootstrapSpecs[bsmstore0[22]]=utils[bsmstore0[30]];
bootstrapSpecs[bsmstore0[6]]=utils[bsmstore0[31]];
bootstrapSpecs[bsmstore0[5]]=utils[bsmstore0[32]];
bootstrapSpecs[bsmstore0[17]]=utils[bsmstore0[33]];
bootstrapSpecs[bsmstore0[4]]=utils[bsmstore0[34]];
bootstrapSpecs[bsmstore0[0]]=utils[bsmstore0[35]];
bootstrapSpecs[bsmstore0[10]]=utils[bsmstore0[36]];
bootstrapSpecs[bsmstore0[8]]=utils[bsmstore0[37]];
bootstrapSpecs[bsmstore0[3]]=utils[bsmstore0[38]];
bootstrapSpecs[bsmstore0[18]]=utils[bsmstore0[39]];
bootstrapSpecs[bsmstore0[21]]=utils[bsmstore0[40]];
// Two entries, since bsmstore0[2] is 2. Index 0 is String and index 1 is Document.
BootstrapCalls=new Class[bsmstore0[2]];
BootstrapCalls[bsmstore0[0]]=String.class;
BootstrapCalls[bsmstore0[1]]=Document.class;
}
/**
 * Allocates 41 slots, since bsmstore0[41] is 41, and each index from 0 to 40 is assigned once
 * below. getDES and getAES leave null in a slot when they fail, and anything later that reads such
 * a slot will see that null.
 */
private static void initStrings(){utils=new String[bsmstore0[41]];
utils[bsmstore0[0]]=getDES("","");
utils[bsmstore0[1]]=getAES("","");
utils[bsmstore0[2]]=getAES("","");
utils[bsmstore0[3]]=getXOR("","");
utils[bsmstore0[4]]=getAES("","");
utils[bsmstore0[5]]=getDES("","");
utils[bsmstore0[6]]=getAES("","");
utils[bsmstore0[7]]=getXOR("","");
utils[bsmstore0[8]]=getXOR("","");
utils[bsmstore0[9]]=getXOR("","");
utils[bsmstore0[10]]=getXOR("","");
utils[bsmstore0[11]]=getXOR("","");
utils[bsmstore0[12]]=getAES("","");
utils[bsmstore0[13]]=getDES("","");
utils[bsmstore0[14]]=getDES("","");
utils[bsmstore0[15]]=getXOR("","");
utils[bsmstore0[16]]=getXOR("","");
utils[bsmstore0[17]]=getDES("","");
utils[bsmstore0[18]]=getXOR("","");
// From here the indices go through bsmstore0[19..40]. Because of the index table's remapping,
// these still cover utils[19] to utils[40], with bsmstore0[19] landing on slot 22.
utils[bsmstore0[20]]=getDES("",""
);
utils[bsmstore0[21]]=getAES("",""
);
utils[bsmstore0[22]]=getXOR("",""
);
utils[bsmstore0[19]]=getDES("",""
);
utils[bsmstore0[23]]=getXOR("",""
);
utils[bsmstore0[24]]=getXOR("",""
);
utils[bsmstore0[25]]=getDES("",""
);
utils[bsmstore0[26]]=getDES("",""
);
utils[bsmstore0[27]]=getAES("",""
);
utils[bsmstore0[28]]=getXOR("",""
);
utils[bsmstore0[29]]=getAES("",""
);
utils[bsmstore0[30]]=getDES("",""
);
utils[bsmstore0[31]]=getDES("",""
);
utils[bsmstore0[32]]=getAES("",""
);
utils[bsmstore0[33]]=getXOR("",""
);
utils[bsmstore0[34]]=getAES("",""
);
utils[bsmstore0[35]]=getDES("",""
);
utils[bsmstore0[36]]=getDES("",""
);
utils[bsmstore0[37]]=getXOR("",""
);
utils[bsmstore0[38]]=getAES("",""
);
utils[bsmstore0[39]]=getDES("",""
);
utils[bsmstore0[40]]=getDES("",""
);
}
/**
 * Must run before everything else in the static setup, since every other initializer reads its
 * indices from this table.
 */
private static void initNumbers(){bsmstore0=new int[42];
bsmstore0[0]=0;bsmstore0[1]=1;bsmstore0[2]=2;bsmstore0[3]=3;bsmstore0[4]=4;bsmstore0[5]=5;bsmstore0[6]=6;bsmstore0[7]=7;bsmstore0[8]=8;bsmstore0[9]=9;
bsmstore0[10]=10;bsmstore0[11]=11;bsmstore0[12]=12;bsmstore0[13]=13;bsmstore0[14]=14;bsmstore0[15]=15;bsmstore0[16]=16;bsmstore0[17]=17;bsmstore0[18]=18;
bsmstore0[19]=22;bsmstore0[20]=19;bsmstore0[21]=20;bsmstore0[22]=21;
bsmstore0[23]=23;bsmstore0[24]=24;bsmstore0[25]=25;bsmstore0[26]=26;bsmstore0[27]=27;bsmstore0[28]=28;bsmstore0[29]=29;bsmstore0[30]=30;bsmstore0[31]=31;
bsmstore0[32]=32;bsmstore0[33]=33;bsmstore0[34]=34;bsmstore0[35]=35;bsmstore0[36]=36;bsmstore0[37]=37;bsmstore0[38]=38;bsmstore0[39]=39;bsmstore0[40]=40;bsmstore0[41]=41;
}
/**
 * Decodes a Base64 string and decrypts it with DES. The key is the password's digest cut to its
 * first 8 bytes (bsmstore0[8]). Any failure prints a stack trace and returns null instead of
 * throwing.
 */
private static String getDES(String cyph, String pass) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(pass.getBytes(StandardCharsets.UTF_8)), bsmstore0[8]), "DES");
            Cipher encipher = Cipher.getInstance("DES");
            // bsmstore0[2] is 2, the value of Cipher.DECRYPT_MODE.
            encipher.init(bsmstore0[2], key);
            byte[] plaintext = encipher.doFinal(Base64.getDecoder().decode(cyph.getBytes(StandardCharsets.UTF_8)));
            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
/**
 * Same flow as getDES, except the whole digest becomes the key with no truncation, and failures
 * likewise end in a printed stack trace and null.
 */
private static String getAES(String cyph, String pass){
        try {

            // hash the key
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(pass.getBytes(StandardCharsets.UTF_8)), "");

            // decrypt
            Cipher encipher = Cipher.getInstance("");
            encipher.init(bsmstore0[2], key);
            byte[] plainTextBytes = encipher.doFinal(Base64.getDecoder().decode(cyph.getBytes(StandardCharsets.UTF_8)));

            return new String(plainTextBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
/**
 * Base64-decodes the input, reads the bytes back as UTF-8, then XORs each char with the key char
 * at position n modulo the key length, so the key repeats. With a 3-char key, the fifth char (n =
 * 4) uses key char 1. Unlike the other two decoders it has no try block, so malformed Base64
 * throws out of the static initializer.
 */
private static String getXOR(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        int n = bsmstore0[0];
        StringBuilder s = new StringBuilder();
        char[] keyChar = key.toCharArray();
        for(char c : str.toCharArray()) {
            s.append((char)(c ^ keyChar[n++ % keyChar.length]));
        };return String.valueOf(s);}
/**
 * Bootstrap method. It turns a numeric spec index into a method or field handle found through the
 * supplied lookup and returns it as a ConstantCallSite whose target never changes.
 */
private static CallSite BSM(MethodHandles.Lookup lookupNew, String fileio, MethodType mt)throws NoSuchMethodException,IllegalAccessException{
try{
// String.split treats utils[18] as a regular expression. io[0] is a class name, io[1] a member
// name, io[2] a method descriptor or a type index, and io[3] a string whose length alone picks the
// kind of handle.
String[] io=bootstrapSpecs[Integer.parseInt(fileio)].split(utils[bsmstore0[18]]);
Class<?> targetClass=Class.forName(io[bsmstore0[0]]);
String targetMethodName=io[bsmstore0[1]];
MethodHandle h=null;
// A length of 0 or 1 means static method, 2 means virtual method, 3 instance getter, 4 static
// getter, 5 instance setter, and anything longer static setter.
int kindi=io[bsmstore0[3]].length();
if(kindi<=bsmstore0[2]){
// The descriptor is resolved against this class's loader, so every type it names must be visible
// from that loader.
MethodType dmt=MethodType.fromMethodDescriptorString(io[bsmstore0[2]],DiscordSettings.class.getClassLoader());
if(kindi==bsmstore0[2]){h=lookupNew.findVirtual(targetClass,targetMethodName,dmt);}else{h=lookupNew.findStatic(targetClass,targetMethodName,dmt);}
}else{
// For field handles io[2] indexes BootstrapCalls, so "0" means a String field and "1" a Document
// field. A non-numeric or out-of-range value throws and ends in the catch below.
Class<?> xc=BootstrapCalls[Integer.parseInt(io[bsmstore0[2]])];
if(kindi==bsmstore0[3]){h=lookupNew.findGetter(targetClass,targetMethodName,xc);
}else if(kindi==bsmstore0[4]){h=lookupNew.findStaticGetter(targetClass,targetMethodName,xc);
}else if(kindi==bsmstore0[5]){h=lookupNew.findSetter(targetClass,targetMethodName,xc);
}else{h=lookupNew.findStaticSetter(targetClass,targetMethodName,xc);}}
return new ConstantCallSite(h);
}catch(Exception e){
// Every failure, including a missing class or member, is printed, and BSM returns null.
// Linkage.bootstrapCallSite then rejects that null because it is not a CallSite.
e.printStackTrace();
}
return null;
}
/**
 * Every accessor follows the same pattern. It checks its own cache slot (here 0); on a miss it
 * links a call site through the bootstrap handle and stores the outcome, even if that is an error;
 * then it calls the target with invokeExact. invokeExact requires the call's static type to match
 * setterStringType, (DiscordSettings, String)void, exactly.
 */
public void setMainGuildId(String mainGuildId) {
Linkage linked=Linkage.cache.get(0);
if(linked==null){
try{
linked=Linkage.remember(0,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
// Storing the error means a failed link is never retried. Every later call rethrows the same
// LinkageError from resolve.
linked=Linkage.remember(0,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,mainGuildId);
}catch(Throwable thrown){
// rethrow passes checked throwables through unchanged without declaring them. The throw keyword
// only tells the compiler that this path ends.
throw Linkage.rethrow(thrown);
}
}
/**
 * Looks up, once, a static method of this class with the bootstrap shape (Lookup, String,
 * MethodType)CallSite, which is also BSM's shape, and caches it in slot 1. Every call site in the
 * class links through this handle, so a failure here breaks all of them.
 */
private static MethodHandle bootstrapHandle(){
Linkage linked=Linkage.cache.get(1);
if(linked==null){
try{
linked=Linkage.remember(1,MethodHandles.lookup().findStatic(DiscordSettings.class,"",bootstrapType()),null);
}catch(ReflectiveOperationException error){
linked=Linkage.remember(1,null,Linkage.toLinkageError(error));
}catch(LinkageError error){
linked=Linkage.remember(1,null,error);
}
}
return (MethodHandle)linked.resolve();
}
/**
 * The three leading bootstrap parameters, in the order the lookup, the name and the expected type
 * are passed when linking.
 */
private static MethodType bootstrapType(){
Class<?>[]parameters={MethodHandles.Lookup.class,String.class,MethodType.class};
return MethodType.methodType(CallSite.class,parameters);
}
/**
 * Type for String setters: the receiver plus the value, returning void. bootstrapCallSite checks
 * the linked target against this exact type.
 */
private static MethodType setterStringType(){
Class<?>[]parameters={DiscordSettings.class,String.class};
return MethodType.methodType(void.class,parameters);
}
/**
 * Same pattern as setMainGuildId, using slot 2 and the same String setter type.
 */
public void setCommandPrefix(String commandPrefix) {
Linkage linked=Linkage.cache.get(2);
if(linked==null){
try{
linked=Linkage.remember(2,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(2,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,commandPrefix);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 3. The value is passed to the linked target unchanged, with no null check.
 */
public void setLogChannelId(String logChannelId) {
Linkage linked=Linkage.cache.get(3);
if(linked==null){
try{
linked=Linkage.remember(3,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(3,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,logChannelId);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Links with withDocumentType, so the target must take (DiscordSettings, Document) and return
 * DiscordSettings. The cast on the result keeps the invokeExact call type identical to that. The
 * declared return type is the raw DocumentCommon.
 */
public DocumentCommon readFromDocument_2(Document document) {
Linkage linked=Linkage.cache.get(4);
if(linked==null){
try{
linked=Linkage.remember(4,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",withDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(4,null,error);
}
}
try{
return(DiscordSettings)((CallSite)linked.resolve()).getTarget().invokeExact(this,document);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Differs from setterDocumentType only in its DiscordSettings return. invokeExact treats the two
 * as distinct types, so they are not interchangeable.
 */
private static MethodType withDocumentType(){
Class<?>[]parameters={DiscordSettings.class,Document.class};
return MethodType.methodType(DiscordSettings.class,parameters);
}
/**
 * Zero-argument getter pattern: only the receiver is passed, and the (Document) cast gives the
 * call the exact return type that getDocumentType expects. Slot 5.
 */
public Document getModuleSettings() {
Linkage linked=Linkage.cache.get(5);
if(linked==null){
try{
linked=Linkage.remember(5,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(5,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
private static MethodType getDocumentType(){
Class<?>[]parameters={DiscordSettings.class};
return MethodType.methodType(Document.class,parameters);
}
/**
 * Document setter linked with setterDocumentType, slot 6. The emotes argument is declared as
 * Document, which the exact call type requires.
 */
public void setEmotes(Document emotes) {
Linkage linked=Linkage.cache.get(6);
if(linked==null){
try{
linked=Linkage.remember(6,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(6,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,emotes);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Used by both public Document setters and the two apply helpers that readFromDocument calls for
 * its document entries.
 */
private static MethodType setterDocumentType(){
Class<?>[]parameters={DiscordSettings.class,Document.class};
return MethodType.methodType(void.class,parameters);
}
/**
 * String getter in slot 7. Without the (String) cast, invokeExact would be typed as returning
 * Object and fail the exact type check.
 */
public String getLogChannelId() {
Linkage linked=Linkage.cache.get(7);
if(linked==null){
try{
linked=Linkage.remember(7,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(7,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Type shared by every String getter and by the String export helpers that createDocument uses.
 */
private static MethodType getStringType(){
Class<?>[]parameters={DiscordSettings.class};
return MethodType.methodType(String.class,parameters);
}
/**
 * Static helper for readFromDocument. The target is passed explicitly rather than as this, but the
 * call type is still (DiscordSettings, String)void. Slot 8.
 */
private static void applyString0(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(8);
if(linked==null){
try{
linked=Linkage.remember(8,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(8,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * The key is declared as Object to match readStringType's (Document, Object)String, so passing a
 * String key from readFromDocument needs no cast. Slot 9.
 */
private static String readString0(Document source,Object key){
Linkage linked=Linkage.cache.get(9);
if(linked==null){
try{
linked=Linkage.remember(9,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(9,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Shape shared by the nine-entry reads that return a String; seven of readFromDocument's entries
 * use it.
 */
private static MethodType readStringType(){
Class<?>[]parameters={Document.class,Object.class};
return MethodType.methodType(String.class,parameters);
}
/**
 * Applies the first document entry. Slot 10, with a Document setter type.
 */
private static void applyDocument1(DiscordSettings target,Document value){
Linkage linked=Linkage.cache.get(10);
if(linked==null){
try{
linked=Linkage.remember(10,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(10,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Three-argument read. The Class argument goes to the target unchanged and the result comes back
 * as Object, so the caller casts it. Slot 11.
 */
private static Object readObject1(Document source,Object key,Class type){
Linkage linked=Linkage.cache.get(11);
if(linked==null){
try{
linked=Linkage.remember(11,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readObjectType()),null);
}catch(LinkageError error){
linked=Linkage.remember(11,null,error);
}
}
try{
return(Object)((CallSite)linked.resolve()).getTarget().invokeExact(source,key,type);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * The trailing Class parameter is declared as Class rather than a specific Class type, matching
 * the helpers' raw Class argument.
 */
private static MethodType readObjectType(){
Class<?>[]parameters={Document.class,Object.class,Class.class};
return MethodType.methodType(Object.class,parameters);
}
/**
 * Slot 12. It applies the value read by readString2.
 */
private static void applyString2(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(12);
if(linked==null){
try{
linked=Linkage.remember(12,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(12,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 13. Like every read helper, it links lazily on first use.
 */
private static String readString2(Document source,Object key){
Linkage linked=Linkage.cache.get(13);
if(linked==null){
try{
linked=Linkage.remember(13,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(13,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 14, for the entry at position 3.
 */
private static void applyString3(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(14);
if(linked==null){
try{
linked=Linkage.remember(14,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(14,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 15, pairing with applyString3.
 */
private static String readString3(Document source,Object key){
Linkage linked=Linkage.cache.get(15);
if(linked==null){
try{
linked=Linkage.remember(15,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(15,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 16, for the entry at position 4.
 */
private static void applyString4(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(16);
if(linked==null){
try{
linked=Linkage.remember(16,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(16,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 17, pairing with applyString4.
 */
private static String readString4(Document source,Object key){
Linkage linked=Linkage.cache.get(17);
if(linked==null){
try{
linked=Linkage.remember(17,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(17,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 18, for the entry at position 5.
 */
private static void applyString5(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(18);
if(linked==null){
try{
linked=Linkage.remember(18,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(18,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 19, pairing with applyString5.
 */
private static String readString5(Document source,Object key){
Linkage linked=Linkage.cache.get(19);
if(linked==null){
try{
linked=Linkage.remember(19,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(19,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Applies the second document entry, whose value readFromDocument has already cast to Document.
 * Slot 20.
 */
private static void applyDocument6(DiscordSettings target,Document value){
Linkage linked=Linkage.cache.get(20);
if(linked==null){
try{
linked=Linkage.remember(20,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(20,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 21. Same three-argument shape as readObject1.
 */
private static Object readObject6(Document source,Object key,Class type){
Linkage linked=Linkage.cache.get(21);
if(linked==null){
try{
linked=Linkage.remember(21,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readObjectType()),null);
}catch(LinkageError error){
linked=Linkage.remember(21,null,error);
}
}
try{
return(Object)((CallSite)linked.resolve()).getTarget().invokeExact(source,key,type);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 22, for the entry at position 7.
 */
private static void applyString7(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(22);
if(linked==null){
try{
linked=Linkage.remember(22,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(22,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 23, pairing with applyString7.
 */
private static String readString7(Document source,Object key){
Linkage linked=Linkage.cache.get(23);
if(linked==null){
try{
linked=Linkage.remember(23,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(23,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 24, for the last entry read by readFromDocument.
 */
private static void applyString8(DiscordSettings target,String value){
Linkage linked=Linkage.cache.get(24);
if(linked==null){
try{
linked=Linkage.remember(24,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(24,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(target,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 25, the last read slot used by readFromDocument.
 */
private static String readString8(Document source,Object key){
Linkage linked=Linkage.cache.get(25);
if(linked==null){
try{
linked=Linkage.remember(25,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",readStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(25,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source,key);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 26.
 */
public String getToken() {
Linkage linked=Linkage.cache.get(26);
if(linked==null){
try{
linked=Linkage.remember(26,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(26,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 27.
 */
public String getName() {
Linkage linked=Linkage.cache.get(27);
if(linked==null){
try{
linked=Linkage.remember(27,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(27,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Document getter in slot 28, with the same exact type as getModuleSettings.
 */
public Document getEmotes() {
Linkage linked=Linkage.cache.get(28);
if(linked==null){
try{
linked=Linkage.remember(28,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(28,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String setter in slot 29.
 */
public void setToken(String token) {
Linkage linked=Linkage.cache.get(29);
if(linked==null){
try{
linked=Linkage.remember(29,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(29,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,token);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 30.
 */
public String getBotChannelId() {
Linkage linked=Linkage.cache.get(30);
if(linked==null){
try{
linked=Linkage.remember(30,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(30,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 31.
 */
public String getLobbyChannelId() {
Linkage linked=Linkage.cache.get(31);
if(linked==null){
try{
linked=Linkage.remember(31,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(31,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String setter in slot 32.
 */
public void setBotChannelId(String botChannelId) {
Linkage linked=Linkage.cache.get(32);
if(linked==null){
try{
linked=Linkage.remember(32,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(32,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,botChannelId);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String setter in slot 33.
 */
public void setLobbyChannelId(String lobbyChannelId) {
Linkage linked=Linkage.cache.get(33);
if(linked==null){
try{
linked=Linkage.remember(33,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(33,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,lobbyChannelId);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String setter in slot 34.
 */
public void setName(String name) {
Linkage linked=Linkage.cache.get(34);
if(linked==null){
try{
linked=Linkage.remember(34,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(34,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,name);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 35.
 */
public String getCommandPrefix() {
Linkage linked=Linkage.cache.get(35);
if(linked==null){
try{
linked=Linkage.remember(35,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(35,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * The put helpers are declared in reverse order of use: slots 36 to 44 belong to putValue17 down
 * to putValue9. Each returns the Document to continue the chain with.
 */
private static Document putValue17(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(36);
if(linked==null){
try{
linked=Linkage.remember(36,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(36,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * (Document, String, Object)Document. The value is typed Object, so both String and Document
 * exports fit without a cast.
 */
private static MethodType putType(){
Class<?>[]parameters={Document.class,String.class,Object.class};
return MethodType.methodType(Document.class,parameters);
}
/**
 * Slot 37, the eighth put in createDocument.
 */
private static Document putValue16(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(37);
if(linked==null){
try{
linked=Linkage.remember(37,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(37,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 38. It receives a Document-typed export, which widens to Object.
 */
private static Document putValue15(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(38);
if(linked==null){
try{
linked=Linkage.remember(38,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(38,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 39.
 */
private static Document putValue14(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(39);
if(linked==null){
try{
linked=Linkage.remember(39,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(39,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 40.
 */
private static Document putValue13(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(40);
if(linked==null){
try{
linked=Linkage.remember(40,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(40,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 41.
 */
private static Document putValue12(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(41);
if(linked==null){
try{
linked=Linkage.remember(41,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(41,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 42.
 */
private static Document putValue11(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(42);
if(linked==null){
try{
linked=Linkage.remember(42,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(42,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 43. It stores the first Document-valued export.
 */
private static Document putValue10(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(43);
if(linked==null){
try{
linked=Linkage.remember(43,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(43,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 44. It is the first put in createDocument and receives the freshly built Document.
 */
private static Document putValue9(Document target,String key,Object value){
Linkage linked=Linkage.cache.get(44);
if(linked==null){
try{
linked=Linkage.remember(44,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",putType()),null);
}catch(LinkageError error){
linked=Linkage.remember(44,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(target,key,value);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Export helpers run in slots 45 to 53, one for each value that createDocument writes. This one
 * returns a String.
 */
private static String exportValue9(DiscordSettings source){
Linkage linked=Linkage.cache.get(45);
if(linked==null){
try{
linked=Linkage.remember(45,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(45,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Returns a Document, so it links with getDocumentType rather than getStringType. Slot 46.
 */
private static Document exportValue10(DiscordSettings source){
Linkage linked=Linkage.cache.get(46);
if(linked==null){
try{
linked=Linkage.remember(46,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(46,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 47.
 */
private static String exportValue11(DiscordSettings source){
Linkage linked=Linkage.cache.get(47);
if(linked==null){
try{
linked=Linkage.remember(47,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(47,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 48.
 */
private static String exportValue12(DiscordSettings source){
Linkage linked=Linkage.cache.get(48);
if(linked==null){
try{
linked=Linkage.remember(48,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(48,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 49.
 */
private static String exportValue13(DiscordSettings source){
Linkage linked=Linkage.cache.get(49);
if(linked==null){
try{
linked=Linkage.remember(49,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(49,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 50.
 */
private static String exportValue14(DiscordSettings source){
Linkage linked=Linkage.cache.get(50);
if(linked==null){
try{
linked=Linkage.remember(50,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(50,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * The second Document-valued export. Its declared return type must match getDocumentType for
 * invokeExact. Slot 51.
 */
private static Document exportValue15(DiscordSettings source){
Linkage linked=Linkage.cache.get(51);
if(linked==null){
try{
linked=Linkage.remember(51,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(51,null,error);
}
}
try{
return(Document)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 52.
 */
private static String exportValue16(DiscordSettings source){
Linkage linked=Linkage.cache.get(52);
if(linked==null){
try{
linked=Linkage.remember(52,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(52,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Slot 53, the last export; its value goes to putValue17.
 */
private static String exportValue17(DiscordSettings source){
Linkage linked=Linkage.cache.get(53);
if(linked==null){
try{
linked=Linkage.remember(53,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(53,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(source);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * String getter in slot 54.
 */
public String getMainGuildId() {
Linkage linked=Linkage.cache.get(54);
if(linked==null){
try{
linked=Linkage.remember(54,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",getStringType()),null);
}catch(LinkageError error){
linked=Linkage.remember(54,null,error);
}
}
try{
return(String)((CallSite)linked.resolve()).getTarget().invokeExact(this);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Document setter in slot 55, the highest index in the 56-slot cache.
 */
public void setModuleSettings(Document moduleSettings) {
Linkage linked=Linkage.cache.get(55);
if(linked==null){
try{
linked=Linkage.remember(55,Linkage.bootstrapCallSite(bootstrapHandle(),MethodHandles.lookup(),"",setterDocumentType()),null);
}catch(LinkageError error){
linked=Linkage.remember(55,null,error);
}
}
try{
((CallSite)linked.resolve()).getTarget().invokeExact(this,moduleSettings);
}catch(Throwable thrown){
throw Linkage.rethrow(thrown);
}
}
/**
 * Records the outcome of linking one call site, either a value or an error, and provides the
 * shared helpers that bootstrap, cache and rethrow.
 */
private static final class Linkage{
/**
 * One slot per call site, indices 0 to 55, all used in this class. A null slot means that site has
 * not been linked yet.
 */
static final AtomicReferenceArray<Linkage>cache=new AtomicReferenceArray<Linkage>(56);
/**
 * On success this holds the linked value and error is null. On failure value is null and error
 * holds the cause.
 */
final Object value;
final LinkageError error;
Linkage(Object value,LinkageError error){
this.value=value;
this.error=error;
}
/**
 * compareAndSet stores only into a still-empty slot. If two threads link the same site at once,
 * the first stored outcome wins and both receive it from cache.get, so no two calls ever see
 * different handles for one site.
 */
static Linkage remember(int index,Object value,LinkageError error){
cache.compareAndSet(index,null,new Linkage(value,error));
return cache.get(index);
}
/**
 * Rethrows the same stored error object on every call, so callers never reach invokeExact after a
 * failed link.
 */
Object resolve(){
if(error!=null){
throw error;
}
return value;
}
/**
 * Calls the bootstrap with the lookup, name and expected type, then checks the result before it is
 * cached.
 */
static Object bootstrapCallSite(MethodHandle bootstrap,Object... arguments){
try{
Object made=bootstrap.invokeWithArguments(arguments);
// A null returned by the bootstrap, as BSM returns on failure, also fails this test.
if(!(made instanceof CallSite)){
throw new ClassCastException();
}
// arguments[2] is the expected MethodType. Checking it here catches a spec that resolves to the
// wrong member at link time, before any invokeExact call.
if(!((CallSite)made).getTarget().type().equals(arguments[2])){
throw new WrongMethodTypeException();
}
return made;
}catch(Error error){
// Errors pass through unwrapped. Everything else, including the ClassCastException and
// WrongMethodTypeException thrown above, becomes a BootstrapMethodError, which is a LinkageError
// the callers can cache.
throw error;
}catch(Throwable thrown){
throw new BootstrapMethodError(thrown);
}
}
static Object bootstrapConstant(MethodHandle bootstrap,Object... arguments){
try{
if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class){
throw new BootstrapMethodError();
}
return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
}catch(Error error){
throw error;
}catch(Throwable thrown){
throw new BootstrapMethodError(thrown);
}
}
/**
 * Turns a reflective exception into a LinkageError. If the exception's cause is already a
 * LinkageError, that cause is returned as is.
 */
static LinkageError toLinkageError(ReflectiveOperationException thrown){
if(thrown.getCause()instanceof LinkageError){
return (LinkageError)thrown.getCause();
}
// The default. The checks below replace it for IllegalAccessException, NoSuchMethodException and
// NoSuchFieldException, which are separate classes, so at most one of them matches.
LinkageError error=new IncompatibleClassChangeError(thrown.getMessage());
if(thrown instanceof IllegalAccessException){
error=new IllegalAccessError(thrown.getMessage());
}
if(thrown instanceof NoSuchMethodException){
error=new NoSuchMethodError(thrown.getMessage());
}
if(thrown instanceof NoSuchFieldException){
error=new NoSuchFieldError(thrown.getMessage());
}
// The cause is the original exception's cause when it has one, and otherwise the exception itself.
error.initCause(thrown.getCause()==null?thrown:thrown.getCause());
return error;
}
/**
 * Unchecked cast trick. T is inferred as RuntimeException at each call site, so any throwable,
 * checked ones included, is rethrown without being wrapped. The declared RuntimeException return
 * type lets callers write throw rethrow(...).
 */
@SuppressWarnings("unchecked")
static<T extends Throwable>RuntimeException rethrow(Throwable thrown)throws T{
throw (T)thrown;
}
}
}
