package net.galrevik.modules.discord.module.impl.rolemanagement;

public class RoleManagementModule {
}
