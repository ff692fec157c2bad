/*
 * Tests that a punishment constructed with null as its only argument reports neither having proof
 * nor having replay proof.
 */
package net.galrevik.modules.punishment.model;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

public class PunishmentTest {

    @Test
    public void aPunishmentWithoutProofHasNone() {
        Punishment punishment = new Punishment(null);
        assertFalse(punishment.hasProof());
        assertFalse(punishment.isReplayProof());
    }
}
