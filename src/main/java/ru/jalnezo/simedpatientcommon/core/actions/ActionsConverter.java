/*
 * Holds the SourceType enum with its two values, In and Out.
 */
package ru.jalnezo.simedpatientcommon.core.actions;

public class ActionsConverter {
    public enum SourceType {
        In, Out
    }
}
