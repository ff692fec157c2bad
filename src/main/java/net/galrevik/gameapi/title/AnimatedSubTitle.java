/*
 * Types out a text one character at a time into a player's title display, rescheduling itself
 * after each step. It finishes with an optional sound and callback, while stop or the player going
 * offline ends the chain early.
 */
package net.galrevik.gameapi.title;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.Getter;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XSound;

@Getter
@AllArgsConstructor
public class AnimatedSubTitle {

    private final BukkitAPIPlayer apiPlayer;
    private final String title;
    private final String subTitle;
    private final String prefix;
    private final String suffix;
    private final long speed;
    private final Type type;
    private final XSound animationSound;
    private final XSound finishSound;
    private final Runnable finished;
    private final AtomicBoolean stopped = new AtomicBoolean();

    public void send() {
        // Starts at one character, or at zero for an empty text, which then finishes on the first
        // call.
        this.send(Math.min(1, this.subTitle.length()));
    }

    private void send(int length) {
        // Checked on every step, so stop takes effect before the next character; in that case
        // finished is never run.
        if (!this.apiPlayer.isOnline() || this.stopped.get()) return;
        String text = (this.prefix == null ? "" : this.prefix) + this.subTitle.substring(0, length) + (this.suffix == null ? "" : this.suffix);
        // TITLE puts the growing text in the first sendTitle argument and the fixed title in the
        // second; SUBTITLE swaps them.
        if (this.type == Type.TITLE) this.apiPlayer.sendTitle(text, this.title);
        else this.apiPlayer.sendTitle(this.title, text);
        if (length < this.subTitle.length()) {
            if (this.animationSound != null) this.apiPlayer.playSound(this.animationSound);
            // For the text GO this sends G and plays the animation sound, then sends GO one speed
            // delay later, then plays the finish sound and runs the callback.
            Core.getInstance().runTaskLater(() -> this.send(length + 1), this.speed);
            return;
        }
        if (this.finishSound != null) this.apiPlayer.playSound(this.finishSound);
        if (this.finished != null) this.finished.run();
    }

    public void stop() {
        this.stopped.set(true);
    }

    public enum Type {
        SUBTITLE, TITLE
    }
}
