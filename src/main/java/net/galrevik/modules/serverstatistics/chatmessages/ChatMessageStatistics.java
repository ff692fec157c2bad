/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package net.galrevik.modules.serverstatistics.chatmessages;

public class ChatMessageStatistics {


}
