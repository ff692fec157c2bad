/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.console.command.annotations;

import eu.thesimplecloud.launcher.console.command.CommandType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    CommandType commandType();

    String name();

    String permission() default "";

    String[] aliases() default {};

}
