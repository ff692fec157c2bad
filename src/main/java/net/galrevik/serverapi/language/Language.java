/*
 * Loads, caches and saves per-language entries (chat messages, titles, actionbars, scoreboard
 * lines, text values and items), all kept in one ServerSetting model that can be overridden from a
 * JSON copy in Redis. loadLanguages fetches the model, takes its raw sub-documents and builds the
 * static languages map. Whether that map exists is what isLoaded reports, and the lookup methods
 * call loadLanguages first when it is null. Each Language instance resolves a key in order: its
 * object cache, then its own slice of the raw document, then the default language (id 1), which
 * builds a placeholder when the key is missing. save writes cached entries flagged for saving back
 * into the slices, the raw documents, the model and Redis. clearCache drops the shared state so
 * that the next lookup reloads it.
 */
package net.galrevik.serverapi.language;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.impl.LanguageItem;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.impl.LanguageTextValue;
import net.galrevik.serverapi.language.impl.LanguageTitle;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

public class Language {

    static {
        Language.initIntConstants();
        Language.initStrings();
    }
    /**
     * A one-comparison helper, like isZero, isNull, isEqual, isNotEqual, isNonZero, isLessThan and
     * isSameReference below; isLoaded and clearCache use it to test for null.
     */
    private static boolean isNotNull(final Object o) {
        return o != null;
    }
    
    /**
     * Map from id to language, rebuilt by loadLanguages(true). It is null before the first full
     * load and after clearCache, and isLoaded reports exactly that null test.
     */
    private static HashMap<Integer, Language> languages;
    /**
     * loadLanguages sets this to the entry with id 1; if it is still null, getDefault fills it
     * lazily.
     */
    private static Language cachedDefaultLanguage;
    /**
     * The raw sub-documents are keyed by language id as a string, and each id holds that
     * language's entries by key. save puts slices back into these same objects before appending
     * them to serverSetting.
     */
    private static Document cachedRawChatMessages;
    private static Document cachedRawActionbars;
    private static Document cachedRawTitles;
    private static Document cachedRawScoreboardLines;
    private static Document cachedRawTextValues;
    private static Document cachedRawItems;
    /**
     * loadLanguages reads this model and may overwrite it from Redis JSON; save appends to it and
     * stores it; clearCache sets it to null.
     */
    private static ServerSetting serverSetting;
    /**
     * initIntConstants fills this table; constants[0] and constants[1] also serve as false and
     * true, so constants[0] != 0 is false and constants[1] != 0 is true.
     */
    private static int[] constants;
    /**
     * initStrings builds this table once, and it is always read as strings[constants[i]]. For
     * example, strings[constants[17]] is strings[17], while strings[constants[36]] is strings[43].
     */
    private static String[] strings;

    /**
     * Caches of built entry objects by key, one map per kind. An entry is put here only when it
     * was read from this language's slice, so default placeholders and fallbacks to the default
     * language never land in this map.
     */
    private final HashMap<String, LanguageChatMessage> cachedChatMessages;
    private final HashMap<String, LanguageActionbar> cachedActionbars;
    private final HashMap<String, LanguageScoreboardLine> cachedScoreboardLines;
    private final HashMap<String, LanguageTitle> cachedTitles;
    private final HashMap<String, LanguageTextValue> cachedTextValues;
    private final HashMap<String, LanguageItem> cachedItems;
    /**
     * Id 1 marks the default language (see isDefault). The id's string form, for example "2", keys
     * this language's slice in every raw document.
     */
    private final int id;
    private final String name;
    private final String headUrl;
    /**
     * This language's slices of the raw documents, assigned by loadLanguages. A null slice makes
     * the matching getter call loadLanguages, and save puts entries into these same objects.
     */
    private Document cachedLanguageChatMessages;
    private Document cachedLanguageTitles;
    private Document cachedLanguageActionbars;
    private Document cachedLanguageScoreboardLines;
    private Document cachedLanguageTextValues;
    private Document cachedLanguageItems;

    /**
     * constants[1] is 1 and constants[0] is 0, so the masked value is 1 exactly when languages is
     * non-null. loadLanguages(false) never creates the map, so it leaves this result unchanged.
     */
    public static boolean isLoaded() {
        return ((isNotNull(Language.languages) ? Language.constants[1] : Language.constants[0]) & 0x1) != 0x0;
    }
    
    private static boolean isZero(final int n) {
        return n == 0;
    }
    
    /**
     * Refreshes serverSetting and the static raw documents every time. Only when b is true does it
     * also clear player language caches and rebuild every Language object; with b false, existing
     * instances keep their previous slices.
     */
    public static void loadLanguages(final boolean b) {
        // Registers the update packet only if the handler does not have it yet, so repeated
        // reloads never register it twice.
        final char c = (char)(Core.getCore().getChannelPacketHandler().isRegistered(LanguageUpdateChannelPacket.class) ? 1 : 0);
        if (isZero(c)) {
            Core.getCore().getChannelPacketHandler().registerPacket(new LanguageUpdateChannelPacket());
        }
        // Removes the adapter cache entry for the setting before the model is requested again on
        // the next line.
        Core.getCore().getAdapterHandler().getServerSettingAdapter().removeCache(Finder.stringFinder(Language.strings[Language.constants[17]], Language.strings[Language.constants[18]]));
        Language.serverSetting = Core.getCore().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(Language.strings[Language.constants[19]], Language.strings[Language.constants[20]]));
        final RedisConnection redisConnection = Core.getCore().getRedisPoolConnection().getRedisConnection();
        // When this Redis key exists, the JSON stored under the key read on the next line is
        // parsed and read into the model, overriding what getModel returned.
        if (redisConnection.exists(Language.strings[Language.constants[21]])) {
            Language.serverSetting.readFromDocument(Document.parse(redisConnection.get(Language.strings[Language.constants[22]])));
        }
        // The raw documents are taken before any Language is built, because the rebuild loop below
        // slices each of them by id.
        Language.cachedRawChatMessages = Language.serverSetting.getSubDocument(Language.strings[Language.constants[23]]);
        Language.cachedRawActionbars = Language.serverSetting.getSubDocument(Language.strings[Language.constants[24]]);
        Language.cachedRawTitles = Language.serverSetting.getSubDocument(Language.strings[Language.constants[25]]);
        Language.cachedRawScoreboardLines = Language.serverSetting.getSubDocument(Language.strings[Language.constants[26]]);
        Language.cachedRawTextValues = Language.serverSetting.getSubDocument(Language.strings[Language.constants[27]]);
        // n is 1 when the setting's data lacks the key at strings[28]. In that case, the document
        // from getNewLanguageObject (one empty sub-document per language id) is appended before
        // the items sub-document is read below.
        final int n = !Language.serverSetting.getData().containsKey(Language.strings[Language.constants[28]]) ? 1 : 0;
        if (isNonZero(n)) {
            Language.serverSetting.append(Language.strings[Language.constants[29]], getNewLanguageObject());
        }
        Language.cachedRawItems = Language.serverSetting.getSubDocument(Language.strings[Language.constants[30]]);
        // With b false the method stops here, leaving player caches, the languages map and the
        // cached default untouched.
        if (!b) {
            return;
        }
        // On cloud-based setups, each player in APIPlayer.getPlayers has its language cache
        // removed before the new Language objects take over.
        if (Core.getCore().isCloudBased()) {
            final Iterator<APIPlayer> iterator = APIPlayer.getPlayers().values().iterator();
            while (iterator.hasNext()) {
                final APIPlayer apiPlayer = iterator.next();
                apiPlayer.removeLanguageCache();
                if (" ".length() > " ".length()) {
                    return;
                }
            }
        }
        // A fresh map replaces the old one, so old instances still held elsewhere are no longer
        // returned by getLanguage and keep their old slices.
        Language.languages = new HashMap<Integer, Language>();
        // Each key of this sub-document is a language id, and its value document carries the name
        // and head URL strings for the constructor. A key that is not a decimal integer makes
        // Integer.parseInt throw, which ends the rebuild with the map only partly filled.
        Language.serverSetting.getSubDocument(Language.strings[Language.constants[31]]).forEach((s, o) -> {
            final int int1 = Integer.parseInt(s);
            final Document document = (Document)o;
            final Language language = new Language(int1, document.getString(Language.strings[Language.constants[52]]), document.getString(Language.strings[Language.constants[53]]));
            // Each slice is the raw document's entry under the id's string; for example, id 3
            // reads key "3" from every raw document.
            language.cachedLanguageChatMessages = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawChatMessages);
            language.cachedLanguageTitles = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawTitles);
            language.cachedLanguageActionbars = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawActionbars);
            language.cachedLanguageScoreboardLines = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawScoreboardLines);
            language.cachedLanguageTextValues = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawTextValues);
            // Item slices are assigned only in the Bukkit environment, compared by reference to
            // the enum constant; elsewhere cachedLanguageItems stays null.
            if (isSameReference(Core.getCore().getEnvironment(), Environment.BUKKIT)) {
                language.cachedLanguageItems = CastUtils.getSubDocument(String.valueOf(int1), Language.cachedRawItems);
            }
            language.cachedChatMessages.clear();
            language.cachedActionbars.clear();
            language.cachedScoreboardLines.clear();
            language.cachedTitles.clear();
            language.cachedTextValues.clear();
            language.cachedItems.clear();
            Language.languages.put(int1, language);
            // The language whose id equals 1 becomes the cached default, the same test that
            // isDefault applies.
            if (isEqual(int1, Language.constants[1])) {
                Language.cachedDefaultLanguage = language;
            }
        });
    }
    
    /**
     * Returns the shared raw document itself, so edits made through it are written out by the next
     * save.
     */
    public static Document getCachedRawScoreboardLines() {
        return Language.cachedRawScoreboardLines;
    }
    
    /**
     * Replaces this language's actionbar slice. getActionbar and save then use the new document,
     * but the raw actionbar document only points at it after the next save.
     */
    public void setCachedLanguageActionbars(final Document cachedLanguageActionbars) {
        this.cachedLanguageActionbars = cachedLanguageActionbars;
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by callers affect later lookups,
     * equals, hashCode and save.
     */
    public HashMap<String, LanguageItem> getCachedItems() {
        return this.cachedItems;
    }
    
    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }
    
    /**
     * Three-way comparison returning -1, 0 or 1, like Long.compare; exists(String) uses it to
     * compare a match count with 1.
     */
    private static int compareLongs(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }
    
    /**
     * Resolves a scoreboard line in three steps: this language's object cache, then its slice,
     * then the default language. On a cache hit, the same object is returned and is handed the
     * key's placeholder provider again on every call.
     */
    public LanguageScoreboardLine getScoreboardLine(final LanguageKey<LanguageScoreboardLine> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        // A null slice, for example after clearMessageCache, triggers a reload.
        if (isNull(this.cachedLanguageScoreboardLines)) {
            loadLanguages();
        }
        if (this.cachedScoreboardLines.containsKey(languageKey.getKey())) {
            final LanguageScoreboardLine obj = this.cachedScoreboardLines.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        // This object is used by the slice branch and by the default placeholder; the fallback to
        // the default language discards it.
        final LanguageScoreboardLine languageScoreboardLine = new LanguageScoreboardLine(this);
        if (!this.cachedLanguageScoreboardLines.containsKey(languageKey.getKey())) {
            // Only the default language builds a placeholder, whose prefix and suffix are fixed
            // strings followed by the key's string form. The placeholder is flagged not to be
            // saved and is not cached, so each call builds a new one.
            if (this.isDefault()) {
                languageScoreboardLine.setKey(languageKey.getKey());
                languageScoreboardLine.setPrefix(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[6]]).append(languageKey)));
                languageScoreboardLine.setSuffix(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[7]]).append(languageKey)));
                languageScoreboardLine.setSaveDatabase(Language.constants[0] != 0);
                return languageScoreboardLine;
            }
            // Non-default languages ask the default: language 2 missing key k returns
            // getDefault().getScoreboardLine(k). The recursion ends there because isDefault is
            // true for id 1.
            return getDefault().getScoreboardLine(languageKey);
        }
        else {
            // Entries found in the slice are built from the key's sub-document and cached, so
            // later calls return the same object and save can write it back.
            languageScoreboardLine.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageScoreboardLines));
            languageScoreboardLine.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedScoreboardLines.put(languageKey.getKey(), languageScoreboardLine);
            return languageScoreboardLine;
        }
    }
    
    /**
     * Returns null for an id with no language, as HashMap.get does.
     */
    public static Language getLanguage(final int i) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        return Language.languages.get(i);
    }
    
    public HashMap<String, LanguageTextValue> getCachedTextValues() {
        return this.cachedTextValues;
    }
    
    // Index table used for every array lookup and constant in this class
    private static void initIntConstants() {
        Language.constants = new int[55];
        Language.constants[0] = 0;
        Language.constants[1] = 1;
        Language.constants[2] = 2;
        Language.constants[3] = 3;
        Language.constants[4] = 4;
        Language.constants[5] = 5;
        Language.constants[6] = 6;
        Language.constants[7] = 7;
        Language.constants[8] = 8;
        Language.constants[9] = 9;
        Language.constants[10] = 10;
        Language.constants[11] = 11;
        Language.constants[12] = 12;
        Language.constants[13] = 13;
        Language.constants[14] = 14;
        Language.constants[15] = 15;
        Language.constants[16] = 16;
        Language.constants[17] = 17;
        Language.constants[18] = 18;
        Language.constants[19] = 19;
        Language.constants[20] = 20;
        Language.constants[21] = 21;
        Language.constants[22] = 22;
        Language.constants[23] = 23;
        Language.constants[24] = 24;
        Language.constants[25] = 25;
        Language.constants[26] = 26;
        Language.constants[27] = 27;
        Language.constants[28] = 28;
        Language.constants[29] = 29;
        Language.constants[30] = 30;
        Language.constants[31] = 31;
        Language.constants[32] = 32;
        Language.constants[33] = 33;
        Language.constants[34] = 34;
        // Positions 35 and 36 hold 59 and 43, the multiplier and null substitute used by hashCode,
        // and 43 also serves as a string index. Positions 37 to 44 hold 35 to 42 and positions 45
        // to 54 hold 44 to 53, so initStrings fills string slots 0 to 52 once each.
        Language.constants[35] = 59;
        Language.constants[36] = 43;
        Language.constants[37] = 35;
        Language.constants[38] = 36;
        Language.constants[39] = 37;
        Language.constants[40] = 38;
        Language.constants[41] = 39;
        Language.constants[42] = 40;
        Language.constants[43] = 41;
        Language.constants[44] = 42;
        Language.constants[45] = 44;
        Language.constants[46] = 45;
        Language.constants[47] = 46;
        Language.constants[48] = 47;
        Language.constants[49] = 48;
        Language.constants[50] = 49;
        Language.constants[51] = 50;
        Language.constants[52] = 51;
        Language.constants[53] = 52;
        Language.constants[54] = 53;
    }
    
    public Document getCachedLanguageActionbars() {
        return this.cachedLanguageActionbars;
    }
    
    public static Document getCachedRawActionbars() {
        return Language.cachedRawActionbars;
    }
    
    /**
     * Returns the cached default when it is set. Otherwise it filters all languages for id 1 and
     * takes the first match; get(0) throws IndexOutOfBoundsException when no language has id 1.
     * The result stays cached until a reload or clearCache.
     */
    public static Language getDefault() {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(Language.cachedDefaultLanguage)) {
            Language.cachedDefaultLanguage = Language.languages.values().parallelStream().filter(Language::isDefault).collect(Collectors.toList()).get(Language.constants[0]);
        }
        return Language.cachedDefaultLanguage;
    }
    
    public Document getCachedLanguageTitles() {
        return this.cachedLanguageTitles;
    }
    
    /**
     * Replaces the model that save appends to and stores; the next loadLanguages overwrites it
     * again.
     */
    public static void setServerSetting(final ServerSetting serverSetting) {
        Language.serverSetting = serverSetting;
    }
    
    public void setCachedLanguageScoreboardLines(final Document cachedLanguageScoreboardLines) {
        this.cachedLanguageScoreboardLines = cachedLanguageScoreboardLines;
    }
    
    /**
     * Hashes the key string's UTF-8 bytes with MessageDigest and uses the digest as the secret
     * key. It then Base64-decodes the input, runs the cipher in mode 2 (Cipher.DECRYPT_MODE) and
     * reads the output as UTF-8. Any exception, such as malformed Base64 or bad padding, is
     * printed and yields null, so a failure leaves null in its strings slot instead of stopping
     * class initialization.
     */
    private static String decryptAes(String s, final String key) {
        try {
            final SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(Language.constants[2], key2);
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return s;
    }
    
    public static Document getCachedRawChatMessages() {
        return Language.cachedRawChatMessages;
    }
    
    public static Document getCachedRawItems() {
        return Language.cachedRawItems;
    }
    
    /**
     * Identity comparison, used here for enum constants and in equals for the same-object
     * shortcut.
     */
    private static boolean isSameReference(final Object o, final Object o2) {
        return o == o2;
    }
    
    private static boolean isNotEqual(final int n, final int n2) {
        return n != n2;
    }
    
    /**
     * First empties each language's entry caches. It then nulls the languages map, the default,
     * serverSetting and four raw documents, so isLoaded turns false and the next lookup reloads.
     * Finally it removes the adapter's cache entry for the setting.
     */
    public static void clearCache() {
        if (isNotNull(Language.languages)) {
            final Iterator<Language> iterator = Language.languages.values().iterator();
            while (iterator.hasNext()) {
                final Language language = iterator.next();
                language.clearMessageCache();
                if ((0x99 ^ 0x94) <= " ".length()) {
                    return;
                }
            }
        }
        Language.languages = null;
        Language.cachedRawScoreboardLines = null;
        Language.cachedRawTitles = null;
        Language.cachedRawActionbars = null;
        Language.cachedRawChatMessages = null;
        Language.cachedDefaultLanguage = null;
        Language.serverSetting = null;
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().removeCache(Finder.stringFinder(Language.strings[Language.constants[33]], Language.strings[Language.constants[34]]));
    }
    
    public String getHeadUrl() {
        return this.headUrl;
    }
    
    /**
     * Resolves text values in the same three steps as getScoreboardLine. The default language's
     * placeholder value is a fixed string followed by the key's string form.
     */
    public LanguageTextValue getTextValue(final LanguageKey<LanguageTextValue> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(this.cachedLanguageTextValues)) {
            loadLanguages();
        }
        if (this.cachedTextValues.containsKey(languageKey.getKey())) {
            final LanguageTextValue obj = this.cachedTextValues.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        final LanguageTextValue languageTextValue = new LanguageTextValue(this);
        if (!this.cachedLanguageTextValues.containsKey(languageKey.getKey())) {
            if (this.isDefault()) {
                languageTextValue.setKey(languageKey.getKey());
                languageTextValue.setValue(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[1]]).append(languageKey)));
                languageTextValue.setSaveDatabase(Language.constants[0] != 0);
                return languageTextValue;
            }
            return getDefault().getTextValue(languageKey);
        }
        else {
            languageTextValue.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageTextValues));
            languageTextValue.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedTextValues.put(languageKey.getKey(), languageTextValue);
            return languageTextValue;
        }
    }
    
    /**
     * Resolves actionbars like getScoreboardLine, over the actionbar cache and slice. The default
     * placeholder here appends languageKey.getKey() instead of the key object itself.
     */
    public LanguageActionbar getActionbar(final LanguageKey<LanguageActionbar> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(this.cachedLanguageScoreboardLines)) {
            loadLanguages();
        }
        if (this.cachedActionbars.containsKey(languageKey.getKey())) {
            final LanguageActionbar obj = this.cachedActionbars.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        final LanguageActionbar languageActionbar = new LanguageActionbar(this);
        if (!this.cachedLanguageActionbars.containsKey(languageKey.getKey())) {
            if (this.isDefault()) {
                languageActionbar.setKey(languageKey.getKey());
                languageActionbar.setActionbar(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[8]]).append(languageKey.getKey())));
                languageActionbar.setSaveDatabase(Language.constants[0] != 0);
                return languageActionbar;
            }
            return getDefault().getActionbar(languageKey);
        }
        else {
            languageActionbar.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageActionbars));
            languageActionbar.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedActionbars.put(languageKey.getKey(), languageActionbar);
            return languageActionbar;
        }
    }
    
    private static boolean isNull(final Object o) {
        return o == null;
    }
    
    /**
     * Does nothing when languages is null. Otherwise, for chat messages, titles, actionbars,
     * scoreboard lines and (on Bukkit) items, it writes cached entries into this language's slice,
     * puts the slice into the raw document under the id string and appends the raw document to
     * serverSetting. The model is stored and pushed to Redis only after all of that.
     */
    public void save() {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            return;
        }
        // Only the object cache is walked. Entries whose saveDatabase flag is false are skipped,
        // and entries present only in the slice stay as they were.
        this.cachedChatMessages.forEach((s, languageChatMessage) -> {
            final int n = (languageChatMessage.isSaveDatabase() ? 1 : 0);
            if (isZero(n)) {
                return;
            }
            else {
                this.cachedLanguageChatMessages.put(s, languageChatMessage.createDocument());
                return;
            }
        });
        // Putting the slice back under the id string makes the raw document refer to this
        // language's current slice; for example, id 2 replaces key "2".
        Language.cachedRawChatMessages.put(String.valueOf(this.id), this.cachedLanguageChatMessages);
        Language.serverSetting.append(Language.strings[Language.constants[9]], Language.cachedRawChatMessages);
        this.cachedTitles.forEach((s2, languageTitle) -> {
            final int n2 = (languageTitle.isSaveDatabase() ? 1 : 0);
            if (isZero(n2)) {
                return;
            }
            else {
                this.cachedLanguageTitles.put(s2, languageTitle.createDocument());
                return;
            }
        });
        Language.cachedRawTitles.put(String.valueOf(this.id), this.cachedLanguageTitles);
        Language.serverSetting.append(Language.strings[Language.constants[10]], Language.cachedRawTitles);
        this.cachedActionbars.forEach((s3, languageActionbar) -> {
            final int n3 = (languageActionbar.isSaveDatabase() ? 1 : 0);
            if (isZero(n3)) {
                return;
            }
            else {
                this.cachedLanguageActionbars.put(s3, languageActionbar.createDocument());
                return;
            }
        });
        Language.cachedRawActionbars.put(String.valueOf(this.id), this.cachedLanguageActionbars);
        Language.serverSetting.append(Language.strings[Language.constants[11]], Language.cachedRawActionbars);
        this.cachedScoreboardLines.forEach((s4, languageScoreboardLine) -> {
            final int n4 = (languageScoreboardLine.isSaveDatabase() ? 1 : 0);
            if (isZero(n4)) {
                return;
            }
            else {
                this.cachedLanguageScoreboardLines.put(s4, languageScoreboardLine.createDocument());
                return;
            }
        });
        Language.cachedRawScoreboardLines.put(String.valueOf(this.id), this.cachedLanguageScoreboardLines);
        Language.serverSetting.append(Language.strings[Language.constants[12]], Language.cachedRawScoreboardLines);
        // Items are written only in the Bukkit environment, matching loadLanguages, which assigns
        // item slices only there.
        if (isSameReference(Core.getCore().getEnvironment(), Environment.BUKKIT)) {
            this.cachedItems.forEach((s5, languageItem) -> {
                final int n5 = (languageItem.isSaveDatabase() ? 1 : 0);
                if (isZero(n5)) {
                    return;
                }
                else {
                    this.cachedLanguageItems.put(s5, languageItem.createDocument());
                    return;
                }
            });
            Language.cachedRawItems.put(String.valueOf(this.id), this.cachedLanguageItems);
            Language.serverSetting.append(Language.strings[Language.constants[13]], Language.cachedRawItems);
        }
        // Stores the updated model through the adapter with the flag false, then writes the whole
        // model's JSON to Redis under the key from strings[16].
        Core.getCore().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(Language.strings[Language.constants[14]], Language.strings[Language.constants[15]]), Language.serverSetting, Language.constants[0] != 0);
        final RedisConnection redisConnection = Core.getCore().getRedisPoolConnection().getRedisConnection();
        redisConnection.set(Language.strings[Language.constants[16]], Language.serverSetting.createDocument().toJson());
    }
    
    public Document getCachedLanguageScoreboardLines() {
        return this.cachedLanguageScoreboardLines;
    }
    
    public static Document getCachedRawTextValues() {
        return Language.cachedRawTextValues;
    }
    
    /**
     * Resolves chat messages in the same three steps as getScoreboardLine. The default placeholder
     * text is a fixed string followed by the key's string form.
     */
    public LanguageChatMessage getChatMessage(final LanguageKey<LanguageChatMessage> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(this.cachedLanguageChatMessages)) {
            loadLanguages();
        }
        if (this.cachedChatMessages.containsKey(languageKey.getKey())) {
            final LanguageChatMessage obj = this.cachedChatMessages.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        final LanguageChatMessage languageChatMessage = new LanguageChatMessage(this);
        if (!this.cachedLanguageChatMessages.containsKey(languageKey.getKey())) {
            if (this.isDefault()) {
                languageChatMessage.setKey(languageKey.getKey());
                languageChatMessage.setChatMessage(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[0]]).append(languageKey)));
                languageChatMessage.setSaveDatabase(Language.constants[0] != 0);
                return languageChatMessage;
            }
            return getDefault().getChatMessage(languageKey);
        }
        else {
            languageChatMessage.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageChatMessages));
            languageChatMessage.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedChatMessages.put(languageKey.getKey(), languageChatMessage);
            return languageChatMessage;
        }
    }
    
    public void setCachedLanguageTextValues(final Document cachedLanguageTextValues) {
        this.cachedLanguageTextValues = cachedLanguageTextValues;
    }
    
    public HashMap<String, LanguageActionbar> getCachedActionbars() {
        return this.cachedActionbars;
    }
    
    public HashMap<String, LanguageChatMessage> getCachedChatMessages() {
        return this.cachedChatMessages;
    }
    
    public void setCachedLanguageItems(final Document cachedLanguageItems) {
        this.cachedLanguageItems = cachedLanguageItems;
    }
    
    /**
     * Matches names ignoring case over a parallel stream and returns the first element of the
     * collected list. With no match, get(0) throws IndexOutOfBoundsException; with several
     * matches, the first follows the map's iteration order.
     */
    public static Language getLanguage(final String s) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        return Language.languages.values().parallelStream().filter(language -> language.getName().equalsIgnoreCase(s)).collect(Collectors.toList()).get(Language.constants[0]);
    }
    
    /**
     * equals also requires the other object's canEqual to accept this one, so a subclass that
     * overrides this can refuse equality with a plain Language.
     */
    protected boolean canEqual(final Object o) {
        return o instanceof Language;
    }
    
    /**
     * Builds a document with one empty sub-document per key of the setting's sub-document at
     * strings[32]. Each key goes through Integer.parseInt and back, so "07" becomes "7", and a
     * non-numeric key throws NumberFormatException. serverSetting must already be set, as
     * loadLanguages ensures before calling this.
     */
    private static Document getNewLanguageObject() {
        final Document document = new Document();
        Language.serverSetting.getSubDocument(Language.strings[Language.constants[32]]).forEach((s, o) -> {
            final int int1 = Integer.parseInt(s);
            document.append(String.valueOf(int1), new Document());
        });
        return document;
    }
    
    public String getName() {
        return this.name;
    }
    
    private static boolean isNonZero(final int n) {
        return n != 0;
    }
    
    /**
     * Resolves titles like getScoreboardLine. The default placeholder sets both title and subtitle
     * from two fixed strings, each followed by the key's string form.
     */
    public LanguageTitle getTitle(final LanguageKey<LanguageTitle> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(this.cachedLanguageTitles)) {
            loadLanguages();
        }
        if (this.cachedTitles.containsKey(languageKey.getKey())) {
            final LanguageTitle obj = this.cachedTitles.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        final LanguageTitle languageTitle = new LanguageTitle(this);
        if (!this.cachedLanguageTitles.containsKey(languageKey.getKey())) {
            if (this.isDefault()) {
                languageTitle.setKey(languageKey.getKey());
                languageTitle.setTitle(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[4]]).append(languageKey)));
                languageTitle.setSubTitle(String.valueOf(new StringBuilder().append(Language.strings[Language.constants[5]]).append(languageKey)));
                languageTitle.setSaveDatabase(Language.constants[0] != 0);
                return languageTitle;
            }
            return getDefault().getTitle(languageKey);
        }
        else {
            languageTitle.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageTitles));
            languageTitle.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedTitles.put(languageKey.getKey(), languageTitle);
            return languageTitle;
        }
    }
    
    /**
     * True exactly when the id equals constants[1], which is 1.
     */
    public boolean isDefault() {
        return ((isEqual(this.id, Language.constants[1]) ? Language.constants[1] : Language.constants[0]) & 0x1) != 0x0;
    }
    
    /**
     * Empties the chat message, actionbar, scoreboard line, title and item caches and nulls those
     * five slices, so the next matching getter on this instance sees a null slice and calls
     * loadLanguages.
     */
    public void clearMessageCache() {
        this.cachedChatMessages.clear();
        this.cachedActionbars.clear();
        this.cachedScoreboardLines.clear();
        this.cachedTitles.clear();
        this.cachedItems.clear();
        this.cachedLanguageScoreboardLines = null;
        this.cachedLanguageActionbars = null;
        this.cachedLanguageTitles = null;
        this.cachedLanguageChatMessages = null;
        this.cachedLanguageItems = null;
    }
    
    public Document getCachedLanguageTextValues() {
        return this.cachedLanguageTextValues;
    }
    
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }
    
    /**
     * constants[1] != 0 is true, so this is always the full reload that rebuilds every Language
     * object.
     */
    public static void loadLanguages() {
        loadLanguages(Language.constants[1] != 0);
    }
    
    public Document getCachedLanguageItems() {
        return this.cachedLanguageItems;
    }
    
    /**
     * Starts with empty entry caches and null slices. loadLanguages assigns the slices after
     * construction; an instance made directly has none until the setters supply them.
     */
    public Language(final int id, final String name, final String headUrl) {
        this.cachedChatMessages = new HashMap<String, LanguageChatMessage>();
        this.cachedScoreboardLines = new HashMap<String, LanguageScoreboardLine>();
        this.cachedActionbars = new HashMap<String, LanguageActionbar>();
        this.cachedTitles = new HashMap<String, LanguageTitle>();
        this.cachedTextValues = new HashMap<String, LanguageTextValue>();
        this.cachedItems = new HashMap<String, LanguageItem>();
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }
    
    /**
     * Returns the map's live values view. A later full reload replaces the map, so a view held
     * from before keeps showing the old instances.
     */
    public static Collection<Language> getLanguages() {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        return Language.languages.values();
    }
    
    public static ServerSetting getServerSetting() {
        return Language.serverSetting;
    }
    
    public int getId() {
        return this.id;
    }
    
    public static Document getCachedRawTitles() {
        return Language.cachedRawTitles;
    }
    
    /**
     * Starts from 1 and, for id, name, head URL, the six entry caches and the six slices in that
     * order, multiplies by 59 and adds the field's hash, or 43 when the field is null. For id 1,
     * the first step gives 1 * 59 + 1 = 60. Because caches and slices count, one instance's hash
     * changes as entries are cached or slices are replaced.
     */
    @Override
    public int hashCode() {
        int n = Language.constants[35];
        final int n2 = Language.constants[1];
        int n3 = n2 * Language.constants[35] + this.getId();
        final Object name = this.getName();
        final int n4 = n3 * Language.constants[35];
        int hashCode;
        if (isNull(name)) {
            hashCode = Language.constants[36];
            if (-"   ".length() > 0) {
                return ((0x8B ^ 0x90 ^ (0x8B ^ 0xC2)) & (66 + 171 - 209 + 201 ^ 23 + 44 - 21 + 137 ^ -" ".length())) + "   ".length() - " ".length() + " ".length();
            }
        }
        else {
            hashCode = name.hashCode();
        }
        n3 = n4 + hashCode;
        final Object headUrl = this.getHeadUrl();
        final int n5 = n3 * Language.constants[35];
        int hashCode2;
        if (isNull(headUrl)) {
            hashCode2 = Language.constants[36];
            if (((0x61 ^ 0x7E) & ~(0x2E ^ 0x31)) >= (0x7B ^ 0x7F)) {
                return "  ".length() - " ".length() + (0xB0 ^ 0x89) - (0xAE ^ 0xB3) + (0x2D ^ 0x24);
            }
        }
        else {
            hashCode2 = headUrl.hashCode();
        }
        n3 = n5 + hashCode2;
        final Object cachedChatMessages = this.getCachedChatMessages();
        final int n6 = n3 * Language.constants[35];
        int hashCode3;
        if (isNull(cachedChatMessages)) {
            hashCode3 = Language.constants[36];
            if (((0x42 ^ 0x51 ^ (0x6F ^ 0x5A)) & (123 + 163 - 285 + 179 ^ 33 + 29 - -25 + 59 ^ -" ".length())) > 0) {
                return (178 + 109 - 210 + 161 ^ 37 + 68 - -37 + 36) - "  ".length() + (0xB3 ^ 0x9A) - (0x8A ^ 0x9D);
            }
        }
        else {
            hashCode3 = cachedChatMessages.hashCode();
        }
        n3 = n6 + hashCode3;
        final Object cachedActionbars = this.getCachedActionbars();
        final int n7 = n3 * Language.constants[35];
        int hashCode4;
        if (isNull(cachedActionbars)) {
            hashCode4 = Language.constants[36];
            if ("   ".length() == 0) {
                return (0xE2 ^ 0xAE ^ (0x52 ^ 0x4C)) & (22 + 127 - 67 + 68 ^ 109 + 5 - -74 + 8 ^ -" ".length());
            }
        }
        else {
            hashCode4 = cachedActionbars.hashCode();
        }
        n3 = n7 + hashCode4;
        final Object cachedScoreboardLines = this.getCachedScoreboardLines();
        final int n8 = n3 * Language.constants[35];
        int hashCode5;
        if (isNull(cachedScoreboardLines)) {
            hashCode5 = Language.constants[36];
            if (null != null) {
                return (0x35 ^ 0x31) & ~(0xC ^ 0x8);
            }
        }
        else {
            hashCode5 = cachedScoreboardLines.hashCode();
        }
        n3 = n8 + hashCode5;
        final Object cachedTitles = this.getCachedTitles();
        final int n9 = n3 * Language.constants[35];
        int hashCode6;
        if (isNull(cachedTitles)) {
            hashCode6 = Language.constants[36];
            if (null != null) {
                return (68 + 211 - 66 + 30 ^ 144 + 103 - 108 + 29) & (0x34 ^ 0x8 ^ (0xD4 ^ 0xB3) ^ -" ".length());
            }
        }
        else {
            hashCode6 = cachedTitles.hashCode();
        }
        n3 = n9 + hashCode6;
        final Object cachedTextValues = this.getCachedTextValues();
        final int n10 = n3 * Language.constants[35];
        int hashCode7;
        if (isNull(cachedTextValues)) {
            hashCode7 = Language.constants[36];
            if (null != null) {
                return (0x6C ^ 0x7B) & ~(0x23 ^ 0x34);
            }
        }
        else {
            hashCode7 = cachedTextValues.hashCode();
        }
        n3 = n10 + hashCode7;
        final Object cachedItems = this.getCachedItems();
        final int n11 = n3 * Language.constants[35];
        int hashCode8;
        if (isNull(cachedItems)) {
            hashCode8 = Language.constants[36];
            if (-"   ".length() >= 0) {
                return (0x53 ^ 0x4B) & ~(0x20 ^ 0x38);
            }
        }
        else {
            hashCode8 = cachedItems.hashCode();
        }
        n3 = n11 + hashCode8;
        final Object cachedLanguageTitles = this.getCachedLanguageTitles();
        final int n12 = n3 * Language.constants[35];
        int hashCode9;
        if (isNull(cachedLanguageTitles)) {
            hashCode9 = Language.constants[36];
            if (((0xFF ^ 0xBF ^ (0x68 ^ 0x49)) & (0x4 ^ 0xD ^ (0xE8 ^ 0x80) ^ -" ".length())) != 0x0) {
                return (38 + 100 - 22 + 32 ^ 115 + 46 - 116 + 128) & (0x9F ^ 0x87 ^ (0x8F ^ 0xAE) ^ -" ".length());
            }
        }
        else {
            hashCode9 = cachedLanguageTitles.hashCode();
        }
        n3 = n12 + hashCode9;
        final Object cachedLanguageActionbars = this.getCachedLanguageActionbars();
        final int n13 = n3 * Language.constants[35];
        int hashCode10;
        if (isNull(cachedLanguageActionbars)) {
            hashCode10 = Language.constants[36];
            if (null != null) {
                return (0xB4 ^ 0xAA) & ~(0x3 ^ 0x1D);
            }
        }
        else {
            hashCode10 = cachedLanguageActionbars.hashCode();
        }
        n3 = n13 + hashCode10;
        final Object cachedLanguageScoreboardLines = this.getCachedLanguageScoreboardLines();
        final int n14 = n3 * Language.constants[35];
        int hashCode11;
        if (isNull(cachedLanguageScoreboardLines)) {
            hashCode11 = Language.constants[36];
            if (("  ".length() & ("  ".length() ^ -" ".length())) >= " ".length()) {
                return (0x23 ^ 0x10 ^ (0x77 ^ 0x42)) & (34 + 143 - 164 + 155 ^ 107 + 111 - 95 + 51 ^ -" ".length());
            }
        }
        else {
            hashCode11 = cachedLanguageScoreboardLines.hashCode();
        }
        n3 = n14 + hashCode11;
        final Object cachedLanguageChatMessages = this.getCachedLanguageChatMessages();
        final int n15 = n3 * Language.constants[35];
        int hashCode12;
        if (isNull(cachedLanguageChatMessages)) {
            hashCode12 = Language.constants[36];
            if ((" ".length() & ~" ".length()) != ((0x42 ^ 0x5C) & ~(0x12 ^ 0xC))) {
                return (0x13 ^ 0x3A) & ~(0x1B ^ 0x32);
            }
        }
        else {
            hashCode12 = cachedLanguageChatMessages.hashCode();
        }
        n3 = n15 + hashCode12;
        final Object cachedLanguageTextValues = this.getCachedLanguageTextValues();
        final int n16 = n3 * Language.constants[35];
        int hashCode13;
        if (isNull(cachedLanguageTextValues)) {
            hashCode13 = Language.constants[36];
            if (null != null) {
                return (169 + 173 - 178 + 65 ^ 87 + 28 - 50 + 102) & (0x62 ^ 0x21 ^ " ".length() ^ -" ".length());
            }
        }
        else {
            hashCode13 = cachedLanguageTextValues.hashCode();
        }
        n3 = n16 + hashCode13;
        final Object cachedLanguageItems = this.getCachedLanguageItems();
        final int n17 = n3 * Language.constants[35];
        int hashCode14;
        if (isNull(cachedLanguageItems)) {
            hashCode14 = Language.constants[36];
            if ((0x13 ^ 0x17) <= 0) {
                return (0x77 ^ 0x2F) & ~(0x98 ^ 0xC0);
            }
        }
        else {
            hashCode14 = cachedLanguageItems.hashCode();
        }
        n3 = n17 + hashCode14;
        n = n3;
        return n;
    }
    
    /**
     * Base64-decodes the input into a UTF-8 string, then XORs each character with the key's
     * characters in turn, wrapping with n % key length. For example, character 0x41 with key
     * character 0x03 gives 0x42. The key is applied to decoded characters, not to raw bytes.
     */
    private static String decryptXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = Language.constants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = Language.constants[0];
        while (isLessThan(i, length)) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
            if ((0xAA ^ 0xAF) == 0x0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }
    
    /**
     * True only when exactly one name matches ignoring case: compareLongs(count, 1) is 0 only for
     * a count of 1, so both zero and two matching languages give false.
     */
    public static boolean exists(final String s) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        return ((isZero(compareLongs(Language.languages.values().parallelStream().filter(language -> language.getName().equalsIgnoreCase(s)).count(), 1L)) ? Language.constants[1] : Language.constants[0]) & 0x1) != 0x0;
    }
    
    /**
     * Fills the 53-entry strings table through the three decrypt routines. A routine that fails
     * leaves null in its slot, and every method reading that index then receives null.
     */
    private static void initStrings() {
        Language.strings = new String[Language.constants[54]];
        Language.strings[Language.constants[0]] = decryptAes("", "");
        Language.strings[Language.constants[1]] = decryptXor("", "");
        Language.strings[Language.constants[2]] = decryptDes("", "");
        Language.strings[Language.constants[3]] = decryptAes("", "");
        Language.strings[Language.constants[4]] = decryptDes("", "");
        Language.strings[Language.constants[5]] = decryptXor("", "");
        Language.strings[Language.constants[6]] = decryptXor("", "");
        Language.strings[Language.constants[7]] = decryptDes("", "");
        Language.strings[Language.constants[8]] = decryptXor("", "");
        Language.strings[Language.constants[9]] = decryptDes("", "");
        Language.strings[Language.constants[10]] = decryptDes("", "");
        Language.strings[Language.constants[11]] = decryptDes("", "");
        Language.strings[Language.constants[12]] = decryptDes("", "");
        Language.strings[Language.constants[13]] = decryptDes("", "");
        Language.strings[Language.constants[14]] = decryptDes("", "");
        Language.strings[Language.constants[15]] = decryptAes("", "");
        Language.strings[Language.constants[16]] = decryptDes("", "");
        Language.strings[Language.constants[17]] = decryptDes("", "");
        Language.strings[Language.constants[18]] = decryptAes("", "");
        Language.strings[Language.constants[19]] = decryptDes("", "");
        Language.strings[Language.constants[20]] = decryptXor("", "");
        Language.strings[Language.constants[21]] = decryptDes("", "");
        Language.strings[Language.constants[22]] = decryptDes("", "");
        Language.strings[Language.constants[23]] = decryptXor("", "");
        Language.strings[Language.constants[24]] = decryptDes("", "");
        Language.strings[Language.constants[25]] = decryptAes("", "");
        Language.strings[Language.constants[26]] = decryptXor("", "");
        Language.strings[Language.constants[27]] = decryptAes("", "");
        Language.strings[Language.constants[28]] = decryptXor("", "");
        Language.strings[Language.constants[29]] = decryptAes("", "");
        Language.strings[Language.constants[30]] = decryptAes("", "");
        Language.strings[Language.constants[31]] = decryptXor("", "");
        Language.strings[Language.constants[32]] = decryptXor("", "");
        Language.strings[Language.constants[33]] = decryptDes("", "");
        Language.strings[Language.constants[34]] = decryptDes("", "");
        Language.strings[Language.constants[37]] = decryptXor("", "");
        Language.strings[Language.constants[38]] = decryptAes("", "");
        Language.strings[Language.constants[39]] = decryptXor("", "");
        Language.strings[Language.constants[40]] = decryptDes("", "");
        Language.strings[Language.constants[41]] = decryptXor("", "");
        Language.strings[Language.constants[42]] = decryptXor("", "");
        Language.strings[Language.constants[43]] = decryptDes("", "");
        Language.strings[Language.constants[44]] = decryptXor("", "");
        Language.strings[Language.constants[36]] = decryptDes("", "");
        Language.strings[Language.constants[45]] = decryptAes("", "");
        Language.strings[Language.constants[46]] = decryptXor("", "");
        Language.strings[Language.constants[47]] = decryptXor("", "");
        Language.strings[Language.constants[48]] = decryptXor("", "");
        Language.strings[Language.constants[49]] = decryptXor("", "");
        Language.strings[Language.constants[50]] = decryptDes("", "");
        Language.strings[Language.constants[51]] = decryptDes("", "");
        Language.strings[Language.constants[52]] = decryptXor("", "");
        Language.strings[Language.constants[53]] = decryptAes("", "");
    }
    
    /**
     * Tests whether the id is present, loading languages first when the map is null.
     */
    public static boolean exists(final int n) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        return Language.languages.containsKey(n);
    }
    
    public Document getCachedLanguageChatMessages() {
        return this.cachedLanguageChatMessages;
    }
    
    public HashMap<String, LanguageTitle> getCachedTitles() {
        return this.cachedTitles;
    }
    
    /**
     * Resolves items like getScoreboardLine. The default placeholder's display name and raw
     * material are fixed strings that, unlike the other kinds, do not include the key.
     */
    public LanguageItem getItem(final LanguageKey<LanguageItem> languageKey) {
        final char c = (char)(isLoaded() ? 1 : 0);
        if (isZero(c)) {
            loadLanguages();
        }
        if (isNull(this.cachedLanguageItems)) {
            loadLanguages();
        }
        if (this.cachedItems.containsKey(languageKey.getKey())) {
            final LanguageItem obj = this.cachedItems.get(languageKey.getKey());
            obj.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            return obj;
        }
        final LanguageItem languageItem = new LanguageItem(this);
        if (!this.cachedLanguageItems.containsKey(languageKey.getKey())) {
            if (this.isDefault()) {
                languageItem.setKey(languageKey.getKey());
                languageItem.setDisplayName(Language.strings[Language.constants[2]]);
                languageItem.setRawMaterial(Language.strings[Language.constants[3]]);
                languageItem.setSaveDatabase(Language.constants[0] != 0);
                return languageItem;
            }
            return getDefault().getItem(languageKey);
        }
        else {
            languageItem.readFromDocument(CastUtils.getSubDocument(languageKey.getKey(), this.cachedLanguageItems));
            languageItem.addPlaceholderProvider(languageKey.getPlaceholderProvider());
            this.cachedItems.put(languageKey.getKey(), languageItem);
            return languageItem;
        }
    }
    
    /**
     * Checks in the same field order as hashCode: reference identity, type, canEqual and id, then
     * null-safe equals on name, head URL, the six entry caches and the six slices; the first
     * difference returns false. Because caches count, two instances with the same id become
     * unequal once one caches an entry the other lacks.
     */
    @Override
    public boolean equals(final Object o) {
        if (isSameReference(o, this)) {
            return Language.constants[1] != 0;
        }
        if (!(o instanceof Language)) {
            return Language.constants[0] != 0;
        }
        final Language language = (Language)o;
        if (!language.canEqual(this)) {
            return Language.constants[0] != 0;
        }
        if (isNotEqual(this.getId(), language.getId())) {
            return Language.constants[0] != 0;
        }
        final Object name = this.getName();
        final Object name2 = language.getName();
        if (isNull(name)) {
            if (isNotNull(name2)) {
                if (-(0xC3 ^ 0xC6) >= 0) {
                    return ((0x4F ^ 0x2C) & ~(0x23 ^ 0x40) & " ".length()) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!name.equals(name2)) {
            return Language.constants[0] != 0;
        }
        final Object headUrl = this.getHeadUrl();
        final Object headUrl2 = language.getHeadUrl();
        if (isNull(headUrl)) {
            if (isNotNull(headUrl2)) {
                if (-" ".length() >= 0) {
                    return ((0xCF ^ 0x8E ^ (0x1A ^ 0x55)) & (0x6B ^ 0x4D ^ (0x11 ^ 0x39) ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!headUrl.equals(headUrl2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedChatMessages = this.getCachedChatMessages();
        final Object cachedChatMessages2 = language.getCachedChatMessages();
        if (isNull(cachedChatMessages)) {
            if (isNotNull(cachedChatMessages2)) {
                if ("   ".length() <= 0) {
                    return ((0x23 ^ 0x2B ^ (0x4A ^ 0x5B)) & (132 + 113 - 144 + 50 ^ 86 + 25 - -24 + 7 ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedChatMessages.equals(cachedChatMessages2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedActionbars = this.getCachedActionbars();
        final Object cachedActionbars2 = language.getCachedActionbars();
        if (isNull(cachedActionbars)) {
            if (isNotNull(cachedActionbars2)) {
                if ("   ".length() < 0) {
                    return ((0x62 ^ 0x2A ^ (0xCE ^ 0xA3)) & (17 + 118 - 85 + 80 ^ 69 + 64 - -9 + 25 ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedActionbars.equals(cachedActionbars2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedScoreboardLines = this.getCachedScoreboardLines();
        final Object cachedScoreboardLines2 = language.getCachedScoreboardLines();
        if (isNull(cachedScoreboardLines)) {
            if (isNotNull(cachedScoreboardLines2)) {
                if (-" ".length() >= " ".length()) {
                    return ((0xA9 ^ 0xBA) & ~(0x16 ^ 0x5)) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedScoreboardLines.equals(cachedScoreboardLines2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedTitles = this.getCachedTitles();
        final Object cachedTitles2 = language.getCachedTitles();
        if (isNull(cachedTitles)) {
            if (isNotNull(cachedTitles2)) {
                if (" ".length() > "  ".length()) {
                    return ((37 + 165 - 134 + 136 ^ 90 + 3 - -8 + 74) & (0x2F ^ 0x40 ^ (0x60 ^ 0x6C) ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedTitles.equals(cachedTitles2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedTextValues = this.getCachedTextValues();
        final Object cachedTextValues2 = language.getCachedTextValues();
        if (isNull(cachedTextValues)) {
            if (isNotNull(cachedTextValues2)) {
                if ("  ".length() <= 0) {
                    return ((0xA ^ 0x32) & ~(0xA5 ^ 0x9D)) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedTextValues.equals(cachedTextValues2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedItems = this.getCachedItems();
        final Object cachedItems2 = language.getCachedItems();
        if (isNull(cachedItems)) {
            if (isNotNull(cachedItems2)) {
                if ((0xFB ^ 0xBE ^ (0x73 ^ 0x32)) <= -" ".length()) {
                    return ((0xFB ^ 0x88 ^ (0x17 ^ 0x77)) & (140 + 31 - 95 + 108 ^ 146 + 144 - 272 + 153 ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedItems.equals(cachedItems2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageTitles = this.getCachedLanguageTitles();
        final Object cachedLanguageTitles2 = language.getCachedLanguageTitles();
        if (isNull(cachedLanguageTitles)) {
            if (isNotNull(cachedLanguageTitles2)) {
                if ("  ".length() < "  ".length()) {
                    return ((0x7D ^ 0x47) & ~(0x80 ^ 0xBA)) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageTitles.equals(cachedLanguageTitles2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageActionbars = this.getCachedLanguageActionbars();
        final Object cachedLanguageActionbars2 = language.getCachedLanguageActionbars();
        if (isNull(cachedLanguageActionbars)) {
            if (isNotNull(cachedLanguageActionbars2)) {
                if (null != null) {
                    return ("  ".length() & ~"  ".length()) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageActionbars.equals(cachedLanguageActionbars2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageScoreboardLines = this.getCachedLanguageScoreboardLines();
        final Object cachedLanguageScoreboardLines2 = language.getCachedLanguageScoreboardLines();
        if (isNull(cachedLanguageScoreboardLines)) {
            if (isNotNull(cachedLanguageScoreboardLines2)) {
                if ((80 + 63 - 36 + 74 ^ 94 + 164 - 125 + 44) <= 0) {
                    return ("   ".length() & ("   ".length() ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageScoreboardLines.equals(cachedLanguageScoreboardLines2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageChatMessages = this.getCachedLanguageChatMessages();
        final Object cachedLanguageChatMessages2 = language.getCachedLanguageChatMessages();
        if (isNull(cachedLanguageChatMessages)) {
            if (isNotNull(cachedLanguageChatMessages2)) {
                if (((91 + 47 - 100 + 93 ^ 104 + 91 - 146 + 133) & (34 + 53 - -38 + 120 ^ 91 + 175 - 189 + 115 ^ -" ".length())) < 0) {
                    return ((13 + 77 - 62 + 166 ^ 115 + 68 - 116 + 73) & (133 + 232 - 360 + 239 ^ 71 + 142 - 76 + 49 ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageChatMessages.equals(cachedLanguageChatMessages2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageTextValues = this.getCachedLanguageTextValues();
        final Object cachedLanguageTextValues2 = language.getCachedLanguageTextValues();
        if (isNull(cachedLanguageTextValues)) {
            if (isNotNull(cachedLanguageTextValues2)) {
                if ("   ".length() == 0) {
                    return ((49 + 151 - 114 + 154 ^ 8 + 153 - 42 + 69) & (10 + 37 - -48 + 149 ^ 116 + 77 - 89 + 80 ^ -" ".length())) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageTextValues.equals(cachedLanguageTextValues2)) {
            return Language.constants[0] != 0;
        }
        final Object cachedLanguageItems = this.getCachedLanguageItems();
        final Object cachedLanguageItems2 = language.getCachedLanguageItems();
        if (isNull(cachedLanguageItems)) {
            if (isNotNull(cachedLanguageItems2)) {
                if (((0x20 ^ 0x1F) + (55 + 54 + 1 + 13) ^ (0x5C ^ 0x2C) + (0x70 ^ 0x7A) - "   ".length() + " ".length()) == "   ".length()) {
                    return ("  ".length() + "  ".length() - (0xDF ^ 0x9B)) != 0x0;
                }
                return Language.constants[0] != 0;
            }
        }
        else if (!cachedLanguageItems.equals(cachedLanguageItems2)) {
            return Language.constants[0] != 0;
        }
        return Language.constants[1] != 0;
    }
    
    public void setCachedLanguageChatMessages(final Document cachedLanguageChatMessages) {
        this.cachedLanguageChatMessages = cachedLanguageChatMessages;
    }
    
    /**
     * Works like decryptAes but keeps only the first 8 bytes of the digest (constants[8]), the DES
     * key length, and decrypts with DES in mode 2. Failures are printed and return null.
     */
    private static String decryptDes(String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), Language.constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(Language.constants[2], key);
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return s;
    }
    
    public void setCachedLanguageTitles(final Document cachedLanguageTitles) {
        this.cachedLanguageTitles = cachedLanguageTitles;
    }
    
    /**
     * Joins fixed label strings from the table with id, name, head URL, the six entry caches and
     * the six slices; the maps print through their own toString.
     */
    @Override
    public String toString() {
        return String.valueOf(new StringBuilder().append(Language.strings[Language.constants[37]]).append(this.getId()).append(Language.strings[Language.constants[38]]).append(this.getName()).append(Language.strings[Language.constants[39]]).append(this.getHeadUrl()).append(Language.strings[Language.constants[40]]).append(this.getCachedChatMessages()).append(Language.strings[Language.constants[41]]).append(this.getCachedActionbars()).append(Language.strings[Language.constants[42]]).append(this.getCachedScoreboardLines()).append(Language.strings[Language.constants[43]]).append(this.getCachedTitles()).append(Language.strings[Language.constants[44]]).append(this.getCachedTextValues()).append(Language.strings[Language.constants[36]]).append(this.getCachedItems()).append(Language.strings[Language.constants[45]]).append(this.getCachedLanguageTitles()).append(Language.strings[Language.constants[46]]).append(this.getCachedLanguageActionbars()).append(Language.strings[Language.constants[47]]).append(this.getCachedLanguageScoreboardLines()).append(Language.strings[Language.constants[48]]).append(this.getCachedLanguageChatMessages()).append(Language.strings[Language.constants[49]]).append(this.getCachedLanguageTextValues()).append(Language.strings[Language.constants[50]]).append(this.getCachedLanguageItems()).append(Language.strings[Language.constants[51]]));
    }
    
    /**
     * Returns the live map; changes made through it are seen by getScoreboardLine and written out
     * by save.
     */
    public HashMap<String, LanguageScoreboardLine> getCachedScoreboardLines() {
        return this.cachedScoreboardLines;
    }
}
