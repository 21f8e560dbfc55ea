/*
 * Simple action types, stored by name in the simple_action_type column of the actions table.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public enum PatientSimpleActionType {
    custom_action
}
