/*
 * Categories for achievements; GENERAL is the only one.
 */
package net.galrevik.modules.archievements;

public enum AchievementGroup {
    GENERAL
}
