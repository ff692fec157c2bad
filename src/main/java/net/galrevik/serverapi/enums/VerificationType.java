/*
 * Three external services a verification can be tied to: TeamSpeak, Twitch and Discord.
 */
package net.galrevik.serverapi.enums;

public enum VerificationType {

    TEAMSPEAK,
    TWITCH,
    DISCORD;

}
