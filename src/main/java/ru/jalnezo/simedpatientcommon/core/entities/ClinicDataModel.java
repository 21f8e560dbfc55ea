/*
 * Holds a clinic with its branches and finds one of its branches by id.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.ArrayList;
import java.util.List;

public class ClinicDataModel {
    public int id;
    public String name;
    public List<BranchDataModel> branches = new ArrayList<>();

    /**
     * Linear search that returns the first branch with that id, or null when none matches or the
     * list is empty.
     */
    public BranchDataModel getLocalBranchAt(int branchId) {
        for (BranchDataModel branch : branches) {
            if (branch.id == branchId) return branch;
        }
        return null;
    }
}
