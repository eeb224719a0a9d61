/*
 * Read-only view of a transaction's outcome; getNsu and getCustomerSalesReceipt look up fixed
 * ParameterType keys in the map it holds.
 */
package com.belrelia.dtefmobile.sdk;

import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;

import java.util.Map;

/**
 * Result of a transaction: the code returned and the parameters as they stood after it.
 */
public class TransactionResult {
    /**
     * Kept as passed in, not copied, so later changes to that map show through every getter.
     */
    private final Map<String, String> parameters;
    private final int resultCode;
    private final TransactionType type;

    public TransactionResult(Map<String, String> parameters, int resultCode, TransactionType type) {
        this.parameters = parameters;
        this.resultCode = resultCode;
        this.type = type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public TransactionType getType() {
        return type;
    }

    public String getNsu() {
        return getParameter(ParameterType.NSU);
    }

    public String getCustomerSalesReceipt() {
        return getParameter(ParameterType.COMPROVANTE_CLIENTE);
    }

    public String getParameter(ParameterType key) {
        // null when the parameter was never set, since HashMap-style lookup returns null for a
        // missing key.
        return parameters.get(key.getValue());
    }
}
