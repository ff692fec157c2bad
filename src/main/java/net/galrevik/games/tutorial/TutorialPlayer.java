/*
 * Per-player tutorial data: a move counter and the current tutorial state, with Lombok getters and
 * setters. The state starts as null.
 */
package net.galrevik.games.tutorial;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.AbstractGamePlayer;

@Getter
@Setter
public class TutorialPlayer extends AbstractGamePlayer {

    private int moveCount;
    private TutorialState state;

    public TutorialPlayer(UUID uniqueId) {
        super(uniqueId);
    }
}
