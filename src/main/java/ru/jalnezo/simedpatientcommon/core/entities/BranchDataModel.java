/*
 * Holds one branch's id and name; ClinicDataModel.getLocalBranchAt looks branches up by id.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public class BranchDataModel {
    public int id;
    public String name;
}
