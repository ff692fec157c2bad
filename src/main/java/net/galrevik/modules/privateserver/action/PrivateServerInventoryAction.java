package net.galrevik.modules.privateserver.action;

public class PrivateServerInventoryAction {
}
