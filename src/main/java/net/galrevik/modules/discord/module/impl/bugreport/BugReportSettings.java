package net.galrevik.modules.discord.module.impl.bugreport;

public class BugReportSettings {
}
