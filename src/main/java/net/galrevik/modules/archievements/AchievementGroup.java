package net.galrevik.modules.archievements;

public class AchievementGroup {
}
