package rede.smartrede.sdk;

/**
 * Stand-in for the Rede smart terminal SDK's payment record: what the Rede app answered for one
 * payment or reversal.
 */
public class Payment {
    private final String responseCode;
    private final String nsu;
    private final String authorizationCode;
    private final String brand;
    private final int installments;

    public Payment(String responseCode, String nsu, String authorizationCode, String brand, int installments) {
        this.responseCode = responseCode;
        this.nsu = nsu;
        this.authorizationCode = authorizationCode;
        this.brand = brand;
        this.installments = installments;
    }

    /**
     * The authorizer's answer, "00" when approved.
     */
    public String getResponseCode() {
        return responseCode;
    }

    public String getNsu() {
        return nsu;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getBrand() {
        return brand;
    }

    public int getInstallments() {
        return installments;
    }

    @Override
    public String toString() {
        return "Payment[" + responseCode + ", nsu=" + nsu + "]";
    }
}
