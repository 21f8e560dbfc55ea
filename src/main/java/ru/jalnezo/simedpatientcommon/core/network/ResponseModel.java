/*
 * Wraps the parsed answer of a request in its data field.
 */
package ru.jalnezo.simedpatientcommon.core.network;

public class ResponseModel<T> {
    public T data;
}
