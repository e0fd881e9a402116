package com.elnoren.library.network;

/**
 * State of a loaded resource.
 */
public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
