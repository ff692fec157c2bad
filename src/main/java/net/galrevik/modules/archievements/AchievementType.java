package net.galrevik.modules.archievements;

public enum AchievementType {
    ;
}
