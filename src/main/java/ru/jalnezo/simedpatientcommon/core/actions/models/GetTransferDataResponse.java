package ru.jalnezo.simedpatientcommon.core.actions.models;

/** A document's data in Base64. */
public class GetTransferDataResponse {
    public String data;
}
