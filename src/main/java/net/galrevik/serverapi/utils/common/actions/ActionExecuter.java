/*
 * Holds a nested ActionType enum that declares no constants.
 */
package net.galrevik.serverapi.utils.common.actions;

public class ActionExecuter {

    public enum ActionType {
    }
}
