/*
 * An action request that adds a list of data GUIDs to delete.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.List;

public class DeleteTransferDataRequest extends BaseActionRequestModel {
    public List<String> dataGUIDs;
}
