package net.galrevik.modules.discord.module.impl.verification;

public class VerificationSettings {
}
