package br.com.brirelor.tef;

/**
 * How a credit sale is financed: in one payment or in instalments.
 */
public enum TipoFinanciamento {
    A_VISTA("1"),
    PARCELADO("2");

    private final String value;

    TipoFinanciamento(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
