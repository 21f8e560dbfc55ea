/*
 * A response type with no fields, so its instances carry no data.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

public class CancelRecordResponseData {
}
