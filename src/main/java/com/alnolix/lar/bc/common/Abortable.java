package com.alnolix.lar.bc.common;

public interface Abortable {
    /**
     * @return true when an operation in progress was cancelled
     */
    boolean abort();
}
