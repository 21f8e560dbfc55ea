/*
 * Holds a doctor's id and name and compares doctors by value.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.Objects;

public class DoctorModel {
    public int id;
    public String name;

    @Override
    public boolean equals(Object o) {
        // Null names compare equal through Objects.equals, in step with hashCode below.
        return o instanceof DoctorModel && id == ((DoctorModel) o).id && Objects.equals(name, ((DoctorModel) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
