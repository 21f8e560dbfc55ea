package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.List;

/** The server's answer with the documents of the reception record under guid. */
public class MedicalDataResponse {
    public String guid;
    public boolean success;
    public String error;
    public List<MedicalDataItem> items;
}
