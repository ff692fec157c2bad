/*
 * Lists the report states, each with a display name and a number from 1 to 3.
 */
package net.galrevik.modules.report.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ReportState {
    OPEN("Offen", 1),
    WORK("In Bearbeitung", 2),
    CLOSED("Geschlossen", 3);

    private final String name;
    private final int replayImportantState;
}
