/*
 * Builds a request fluently: each setParameter returns this, so calls can be chained, and
 * ParameterType keys are stored under their text value.
 */
package com.belrelia.dtefmobile.sdk;

import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;

import java.util.HashMap;
import java.util.Map;

/**
 * A transaction request: its type and the parameters sent with it.
 */
public class Transaction {
    private final TransactionType type;
    /**
     * Keyed by name, so a second setParameter with the same key replaces the first value; HashMap
     * also keeps a null value as an entry.
     */
    private final Map<String, String> parameters = new HashMap<>();

    public Transaction(TransactionType type) {
        this.type = type;
    }

    public TransactionType getType() {
        return type;
    }

    public Transaction setParameter(ParameterType key, String value) {
        return setParameter(key.getValue(), value);
    }

    public Transaction setParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public String getParameter(ParameterType key) {
        return parameters.get(key.getValue());
    }

    public Map<String, String> getParameters() {
        // Returns the map itself, not a copy, so changing it changes this request.
        return parameters;
    }
}
