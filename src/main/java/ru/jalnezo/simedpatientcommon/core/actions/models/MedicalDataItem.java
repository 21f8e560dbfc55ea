/*
 * One document entry: its name, file name, hash and GUID.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public class MedicalDataItem {
    public String name;
    public String fileName;
    public String hash;
    public String guid;
}
