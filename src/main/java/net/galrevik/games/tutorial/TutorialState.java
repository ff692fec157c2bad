/*
 * Tutorial steps in order, each able to name the step after it.
 */
package net.galrevik.games.tutorial;

public enum TutorialState {
    CAMERA_1,
    OPEN_SELECTOR,
    CLOSE_SELECTOR,
    WALK_SELECTOR;

    public TutorialState getNextState() {
        // WALK_SELECTOR, the last step, yields null.
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }
}
