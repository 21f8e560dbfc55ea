/*
 * An action request that names one item of data by its GUID.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public class GetTransferDataRequest extends BaseActionRequestModel {
    public String dataGUID;
}
