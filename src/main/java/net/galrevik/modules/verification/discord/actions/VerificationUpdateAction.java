package net.galrevik.modules.verification.discord.actions;

public class VerificationUpdateAction {
}
