/*
 * Action types; their names are stored as text in the actions table.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public enum PatientActionType {
    get_medical_data_response
}
