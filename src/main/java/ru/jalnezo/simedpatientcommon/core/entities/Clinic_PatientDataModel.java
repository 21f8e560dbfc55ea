/*
 * Holds a patient's Id and name; SelectUserFragment shows only the name.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public class Clinic_PatientDataModel {
    public int Id;
    public String name;
}
