/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandCompletion {

    String value();
}
