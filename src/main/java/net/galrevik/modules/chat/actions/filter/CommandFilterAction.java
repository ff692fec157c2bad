package net.galrevik.modules.chat.actions.filter;

public class CommandFilterAction {
}
