/*
 * perform returns a LanguageKey bound to the message type T.
 */
package net.galrevik.serverapi.language;

public interface LanguagePerformer<T extends LanguageMessage> {

    LanguageKey<T> perform();

}
