package net.galrevik.modules.report.utils;

public enum ReportState {
    ;
}
