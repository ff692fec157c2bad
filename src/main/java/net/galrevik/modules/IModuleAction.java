/*
 * Declares one action whose perform method holds the work to run.
 */
package net.galrevik.modules;

public interface IModuleAction {

    void perform();

}
