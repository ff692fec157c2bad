/*
 * Serves two GET endpoints under core/language/: one lists each element of a language collection
 * as a small sub-document, and the other returns one language's name, id and a copy of its message
 * pairs, or an error document when the id check fails. Nearly every call those endpoints make,
 * from iteration and document puts to boxing and string building, goes through a static helper.
 * Each helper links a CallSite once through a bootstrap method and then calls its target with
 * invokeExact. Linked sites, or the LinkageError raised while linking, are cached per numbered
 * slot in a shared AtomicReferenceArray, so racing threads settle on one result. Keys, message
 * text and link specifications come from static tables that the class initializer fills in a fixed
 * order: ints, then strings, then link specs.
 */
package net.galrevik.modules.rest.controller.language;

import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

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
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.language.Language;

import org.bson.Document;

/**
 * All linking state below is static, so one linked site serves every controller instance and every
 * request once its slot is filled.
 */
@RestController(path = "core/language/")
public class LanguageController extends RestRequestController {

    /**
     * An empty collection yields an empty outer document, because the loop body never runs.
     */
    @RequestMapping(requestType = RequestType.GET, permission = "system.web.language.languages")
    public Document languages() {
        // The outer document is built directly with a constructor, not through a call site; only
        // the sub-documents and entries go through helpers.
        Document document = new Document();

        // The iterator comes from the call site in slot 0, typed (Collection)Iterator; raw types
        // are kept so the call's type matches that MethodType exactly.
        Iterator iterator = iterator(languageCollection());
        while (hasNext(iterator)) {
            // next returns Object, so an element that is not a Language fails here with
            // ClassCastException.
            Language language = (Language) next(iterator);
            Document languages = new Document();
            // Each sub-document gets two entries keyed by strings[0] and strings[1] from the
            // static table; the first holds the name string.
            putLanguageField(languages, strings[ints[0]], languageName(language));
            // The int id is boxed through slot 8 first, because the put helpers take an Object
            // value.
            putLanguageId(languages, strings[ints[1]], boxId(languageId(language)));
            // The outer key is a String built from an int taken from the language, through slots
            // 12 and then 11.
            putLanguageEntry(document, languageKey(languageKeyId(language)), languages);
        }

        return document;
    }

    @RequestMapping(
            requestType = RequestType.GET,
            permission = "system.web.language.data",
            additionalPath = "data")
    public Document messages(@RequestParam(parameterName = "id") int id) {
        // When the check in slot 13 rejects the id, no language lookup or message copy happens at
        // all.
        if (!isValidId(id)) {
            // The error document starts from createResponse(this); under key strings[2] it holds a
            // text built by appending strings[3] and then the requested id to a fresh
            // StringBuilder, in that order.
            return putError(
                    createResponse(this),
                    strings[ints[2]],
                    builderToString(
                            appendId(
                                    appendText(new StringBuilder(), strings[ints[3]]),
                                    id)));
        }

        Document document = new Document();
        // The language is found through slot 19 from the raw request id, which has passed the
        // check above.
        Language language = findLanguage(id);

        // Name and boxed id go under strings[4] and strings[5], mirroring the two fields each list
        // entry carries.
        putLanguageName(document, strings[ints[4]], messagesLanguageName(language));
        putLanguageIdEntry(document, strings[ints[5]], boxLanguageId(messageLanguageId(language)));

        Document messages = new Document();
        // The key used to fetch the stored messages is a String built from an int of the language,
        // through slots 26 and 25.
        String messagesKey = messageKey(messagesKeyId(language));

        // getDocument receives a fresh fallback document built before the call, even when the key
        // exists; forEach then copies each key/value pair into messages through slot 30.
        forEach(
                getDocument(messagesKey, newDocument()),
                (key, value) -> putMessage(messages, key, value));

        // The filled message copy is stored under strings[6] as one nested document.
        putMessages(document, strings[ints[6]], messages);

        return document;
    }

    /**
     * Lazily links slot 0 on first use: an empty cell means no thread has linked it yet, and
     * Linkage.keep keeps whichever result was stored first. Later calls skip linking and go
     * straight to invokeExact on the cached site.
     */
    private static Iterator iterator(Collection collection) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap gets this class's lookup, an empty name and the requested
                // MethodType; Linkage.site rejects a non-CallSite result or a target whose type
                // differs from that MethodType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                // The LinkageError itself is cached, so every later call rethrows the same error
                // instead of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // get() throws any cached error first; the Iterator cast sets the call's return type,
            // which invokeExact requires to match the site type exactly.
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable, checked ones included, unwrapped; the throw keyword
            // lets the compiler see that this branch ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, in slot 1, a static method of this class with the bootstrap signature; every other
     * slot calls this first, so a failure here breaks all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LanguageController.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageErrors by failure so they can be
                // cached like the other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite is the shape linkBootstrap declares, and findStatic
     * needs an exact type to find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type (Collection)Iterator, which must stay identical to the arguments and cast used in
     * iterator.
     */
    private static MethodType iteratorType() {
        Class<?>[] parameters = {Collection.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 2 links a no-argument site; invokeExact() with no arguments matches its empty parameter
     * list.
     */
    private static Collection languageCollection() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * An empty parameter array gives the type ()Collection.
     */
    private static MethodType collectionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Slot 3; the result is cast to primitive boolean because the site type returns boolean, not
     * Boolean, and invokeExact does no boxing.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 4; the (Object) cast looks redundant but fixes invokeExact's return type to Object,
     * matching nextType.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Iterator)Object; a narrower return type here would no longer match the cast in next.
     */
    private static MethodType nextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 5, one of eight put helpers that share documentPutType; each keeps its own slot, so
     * each links its own target.
     */
    private static Document putLanguageField(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared type (Document, String, Object)Document; values are Object, which is why int ids are
     * boxed before being put.
     */
    private static MethodType documentPutType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 6 reads a String from a Language; slot 21 links a site of the same type separately.
     */
    private static String languageName(Language language) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Language)String, shared by slots 6 and 21.
     */
    private static MethodType languageNameType() {
        Class<?>[] parameters = {Language.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 7 stores the boxed id in each list entry's sub-document.
     */
    private static Document putLanguageId(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9; the (int) cast gives invokeExact a primitive int return to match languageIdType.
     */
    private static int languageId(Language language) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Language)int, shared by slots 9, 12, 24 and 26.
     */
    private static MethodType languageIdType() {
        Class<?>[] parameters = {Language.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 10 adds each sub-document to the outer document under its derived key.
     */
    private static Document putLanguageEntry(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11 turns an int into the String used as the outer key.
     */
    private static String languageKey(int id) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", idStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)String, shared by slots 11 and 25.
     */
    private static MethodType idStringType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 12 supplies the int from which the list key is built.
     */
    private static int languageKeyId(Language language) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13 decides whether messages proceeds or returns the error document.
     */
    private static boolean isValidId(int id) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", validIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)boolean, used only by slot 13.
     */
    private static MethodType validIdType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 14 writes the error text into the response document.
     */
    private static Document putError(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15 takes the controller instance as an explicit argument, since the helper is static
     * and has no receiver of its own.
     */
    private static Document createResponse(LanguageController instance) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createResponseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (LanguageController)Document; the parameter is this exact class, so the call must pass
     * a LanguageController.
     */
    private static MethodType createResponseType() {
        Class<?>[] parameters = {LanguageController.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 16 turns the built error text into a String.
     */
    private static String builderToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 17 appends the int id; the int parameter stays primitive so it matches appendIntType.
     */
    private static StringBuilder appendId(StringBuilder builder, int id) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StringBuilder, int)StringBuilder; returning the builder lets the calls nest as in
     * messages.
     */
    private static MethodType appendIntType() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 18 appends the text prefix before the id.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendStringType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 19 maps the request id to a Language; anything it throws reaches the caller through
     * pass.
     */
    private static Language findLanguage(int id) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageByIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Language) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)Language.
     */
    private static MethodType languageByIdType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Language.class, parameters);
    }

    /**
     * Slot 20 writes the language name into the messages response.
     */
    private static Document putLanguageName(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21, same type as slot 6 but linked on its own.
     */
    private static String messagesLanguageName(Language language) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22 writes the boxed language id into the messages response.
     */
    private static Document putLanguageIdEntry(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24; slot 23 belongs to boxLanguageId further down, because slots are fixed by number,
     * not by position in the file.
     */
    private static int messageLanguageId(Language language) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 25 builds the String key under which the messages are looked up.
     */
    private static String messageKey(int id) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", idStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26 gives the int for that key.
     */
    private static int messagesKeyId(Language language) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(language);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27 takes a void-returning site, so invokeExact is called as a statement with no cast;
     * adding a cast would change the call type and fail.
     */
    private static void forEach(Document document, BiConsumer<String, Object> consumer) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", forEachType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(document, consumer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Document, BiConsumer)void; the raw BiConsumer class erases the lambda's generic
     * parameters.
     */
    private static MethodType forEachType() {
        Class<?>[] parameters = {Document.class, BiConsumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 28 has no receiver: it gets only the key and the fallback document.
     */
    private static Document getDocument(String key, Document fallback) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(key, fallback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (String, Document)Document.
     */
    private static MethodType documentOfType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 29 builds the fallback document; it runs on every messages call.
     */
    private static Document newDocument() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType newDocumentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 30 runs once per copied pair, inside the forEach lambda.
     */
    private static Document putMessage(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31 stores the nested message document in the response.
     */
    private static Document putMessages(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8, declared out of slot order; it boxes list-entry ids.
     */
    private static Integer boxId(int value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)Integer, shared by slots 8 and 23.
     */
    private static MethodType boxIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Slot 23 boxes the id for the messages response.
     */
    private static Integer boxLanguageId(int value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Spec parts: owner class, member name, descriptor or field type index, and a marker whose length selects the lookup kind.
    private static CallSite linkBootstrap(MethodHandles.Lookup lookup, String id, MethodType description)
            throws NoSuchMethodException, IllegalAccessException {
        // id must be the decimal text of an index into linkSpecs, 0 to 17; a non-number or
        // out-of-range index raises an exception that the catch below takes.
        try {
            // String.split treats strings[7] as a regular expression, so the delimiter is matched
            // as a pattern, not as literal text.
            String[] parts = linkSpecs[Integer.parseInt(id)].split(strings[ints[7]]);
            // Class.forName with one argument loads through this class's defining loader.
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle;
            // The marker's length picks the kind: 0 or 1 gives findStatic, 2 findVirtual, 3
            // findGetter, 4 findStaticGetter, 5 findSetter, and 6 or more findStaticSetter; for
            // example, a three-character marker yields a field getter.
            int op = parts[ints[3]].length();

            if (op <= ints[2]) {
                // For methods, parts[2] is a JVM descriptor such as "(I)Ljava/lang/String;",
                // resolved against this class's loader.
                MethodType description1 =
                        MethodType.fromMethodDescriptorString(
                                parts[ints[2]],
                                LanguageController.class.getClassLoader());

                if (op == ints[2]) {
                    handle =
                            lookup.findVirtual(
                                    owner,
                                    name,
                                    description1);
                } else {
                    handle =
                            lookup.findStatic(
                                    owner,
                                    name,
                                    description1);
                }
            } else {
                // For fields, parts[2] is instead a decimal index into linkClasses, giving the
                // field's type.
                Class holder = linkClasses[Integer.parseInt(parts[ints[2]])];

                if (op == ints[3]) {
                    handle =
                            lookup.findGetter(
                                    owner,
                                    name,
                                    holder);
                } else if (op == ints[4]) {
                    handle =
                            lookup.findStaticGetter(
                                    owner,
                                    name,
                                    holder);
                } else if (op == ints[5]) {
                    handle =
                            lookup.findSetter(
                                    owner,
                                    name,
                                    holder);
                } else {
                    handle =
                            lookup.findStaticSetter(
                                    owner,
                                    name,
                                    holder);
                }
            }

            // ConstantCallSite fixes the target, so a cached site never changes after linking.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // After printing, null is returned; Linkage.site turns that into a ClassCastException
            // wrapped in BootstrapMethodError, which then stays cached in the slot.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * XOR-decodes text: Base64 first, then each char is XORed with the key char at the same
     * position modulo the key length.
     */
    private static String decryptXor(String data, String key) {
        // The bytes are turned back into UTF-8 text before the XOR, so the XOR works on chars, not
        // raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = ints[0];
        for (char c : data.toCharArray()) {
            // The key repeats cyclically: with a three-char key, the char at index 4 uses
            // keyChars[1].
            result.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the key, keeps the first ints[9] = 8 bytes as a DES key, and decrypts, since ints[2]
     * = 2 equals Cipher.DECRYPT_MODE.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, and that null is stored in the strings table
            // as is.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptDes, but uses the full digest as key material and takes its key and cipher names
     * from its own arguments.
     */
    private static String decryptDesRaw(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the index table that all other tables read; most entries hold their own index, but
     * ints[8..18] are permuted: ints[8] is 18, ints[9] is 8, and so on up to ints[18] = 17.
     * Changing any entry retargets every lookup that uses it.
     */
    private static void initInts() {
        ints = new int[27];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 18;
        ints[9] = 8;
        ints[10] = 9;
        ints[11] = 10;
        ints[12] = 16;
        ints[13] = 11;
        ints[14] = 12;
        ints[15] = 13;
        ints[16] = 14;
        ints[17] = 15;
        ints[18] = 17;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
    }

    private static void initLinkSpecs() {
        // 18 slots, and the assignments below fill each index 0 to 17 exactly once; for example,
        // linkSpecs[ints[12]] is linkSpecs[16], which gets strings[ints[13]], that is strings[11].
        linkSpecs = new String[ints[8]];
        linkSpecs[ints[5]] = strings[ints[9]];
        linkSpecs[ints[7]] = strings[ints[10]];
        linkSpecs[ints[10]] = strings[ints[11]];
        linkSpecs[ints[12]] = strings[ints[13]];
        linkSpecs[ints[13]] = strings[ints[14]];
        linkSpecs[ints[11]] = strings[ints[15]];
        linkSpecs[ints[15]] = strings[ints[16]];
        linkSpecs[ints[16]] = strings[ints[17]];
        linkSpecs[ints[1]] = strings[ints[12]];
        linkSpecs[ints[0]] = strings[ints[18]];
        linkSpecs[ints[14]] = strings[ints[8]];
        linkSpecs[ints[3]] = strings[ints[19]];
        linkSpecs[ints[4]] = strings[ints[20]];
        linkSpecs[ints[2]] = strings[ints[21]];
        linkSpecs[ints[9]] = strings[ints[22]];
        linkSpecs[ints[6]] = strings[ints[23]];
        linkSpecs[ints[18]] = strings[ints[24]];
        linkSpecs[ints[17]] = strings[ints[25]];
        // linkClasses gets length ints[0] = 0.
        linkClasses = new Class[ints[0]];
    }

    /**
     * Fills 26 slots, indexes 0 to 25, each exactly once, and picks one of the three decoders per
     * entry; it reads ints, so initInts must run first.
     */
    private static void initStrings() {
        strings = new String[ints[26]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDesRaw("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptDesRaw("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[10]] = decryptDesRaw("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[14]] = decryptXor("", "");
        strings[ints[15]] = decryptDesRaw("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[12]] = decryptDesRaw("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[19]] = decryptXor("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptXor("", "");
        strings[ints[22]] = decryptDesRaw("", "");
        strings[ints[23]] = decryptXor("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decryptDes("", "");
    }

    /**
     * Index table; every array access in this class goes through it.
     */
    private static int[] ints;

    /**
     * Field types for field-handle specs, indexed by the number in a spec's third part.
     */
    private static Class[] linkClasses;

    /**
     * Link specifications indexed by the bootstrap's name argument.
     */
    private static String[] linkSpecs;

    /**
     * Decoded keys, texts and the spec delimiter; any entry may be null when its decoding failed.
     */
    private static String[] strings;

    static {
        // Must come first, because both other initializers index through ints.
        initInts();

        // Runs before initLinkSpecs, which copies its entries out of strings.
        initStrings();

        initLinkSpecs();
    }

    // Caches each linked call site, or the error its linking raised, per slot.
    private static final class Linkage {
        /**
         * One slot per helper: 32 slots, 0 to 31, each used by exactly one helper, so a new helper
         * needs a new slot and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        /**
         * A CallSite for most slots; slot 1 holds the bootstrap MethodHandle.
         */
        final Object value;
        /**
         * Non-null only when linking failed, in which case value is null.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins; a thread that loses the race
         * returns the winner's Linkage, even if its own attempt ended differently.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a slot that failed once keeps failing.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are lookup, name and requested type; the result must be a CallSite whose
         * target type equals that requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes a Lookup first and at least two parameters, then passes
         * its result through an identity handle of the class in arguments[2], which converts the
         * value to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError; a cause that is already a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Later checks override earlier ones, so IncompatibleClassChangeError remains only
            // when no specific type matches; a NoSuchFieldException, for example, yields
            // NoSuchFieldError.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping; the unchecked cast to T is erased, so checked
         * exceptions escape methods that do not declare them, and the RuntimeException return type
         * lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
