/*
 * Declares a public class that has no fields, constructors or methods.
 */
package net.galrevik.serverapi.utils.common.uniqueid;

public class WebUniqueIdFetcher {
}
