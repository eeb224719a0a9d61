package com.belrelia.dtefmobile;

/**
 * Answer of an operator prompt: resultado 0 ok, -1 cancelled, -2 back; the typed text or the
 * chosen option travel in stringRetorno and intRetorno.
 */
public class CRetorno {
    private int resultado = 0;
    private int intRetorno = 0;
    private String stringRetorno = "";

    public int getResultado() {
        return resultado;
    }

    public void setResultado(int resultado) {
        this.resultado = resultado;
    }

    public int getIntRetorno() {
        return intRetorno;
    }

    public void setIntRetorno(int intRetorno) {
        this.intRetorno = intRetorno;
    }

    public String getStringRetorno() {
        return stringRetorno;
    }

    public void setStringRetorno(String stringRetorno) {
        this.stringRetorno = stringRetorno;
    }
}
