/*
 * Request fields common to actions: a barcode, the clinic id and a phone.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public class BaseActionRequestModel {
    public String barcode;
    public int medorgId;
    public String phone;
}
