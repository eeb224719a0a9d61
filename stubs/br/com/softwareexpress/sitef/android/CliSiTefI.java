package br.com.softwareexpress.sitef.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the CliSiTef client library and its SiTef server: every function started is
 * approved. The iterative loop hands back, as result fields (command 0), the NSU from a counter,
 * the authorisation code, the fiscal date and time and a receipt naming the function and amount,
 * then ends with 0; a cancel from the caller ends it with -2.
 */
public class CliSiTefI {
    private static int nsu = 0;

    private final Deque<Object[]> fields = new ArrayDeque<>();
    private String buffer = "";
    private int proximoComando;
    private int tipoCampo;
    private boolean cancelada;

    public CliSiTefI(Context context) {
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setActivity(Activity activity) {
    }

    public int configuraIntSiTefInterativoEx(String ipSiTef, String loja, String terminal, String parametrosAdicionais) {
        return 0;
    }

    public int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupom, String data, String hora,
                                           String operador, String parametrosAdicionais) {
        fields.clear();
        cancelada = false;
        String sNsu = String.format("%06d", ++nsu);
        fields.add(new Object[]{133, sNsu});
        fields.add(new Object[]{135, "A" + sNsu});
        fields.add(new Object[]{105, data + hora});
        fields.add(new Object[]{121, "FUNCAO " + funcao + "\nVALOR " + valor + "\nNSU " + sNsu + "\n"});
        return 10000;
    }

    public int correspondenteBancarioSiTefInterativo(String cupom, String data, String hora, String operador,
                                                     String parametrosAdicionais) {
        return iniciaFuncaoSiTefInterativo(0, "", cupom, data, hora, operador, parametrosAdicionais);
    }

    public int continuaFuncaoSiTefInterativo() {
        if (cancelada) {
            return -2;
        }
        Object[] field = fields.poll();
        if (field == null) {
            return 0;
        }
        proximoComando = 0;
        tipoCampo = (Integer) field[0];
        buffer = (String) field[1];
        return 10000;
    }

    /**
     * -1 cancels the function running.
     */
    public void setContinuaNavegacao(int continua) {
        cancelada = continua == -1;
    }

    public void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    public String getBuffer() {
        return buffer;
    }

    public int getProximoComando() {
        return proximoComando;
    }

    public int getTipoCampo() {
        return tipoCampo;
    }

    public short getTamanhoMinimo() {
        return 0;
    }

    public short getTamanhoMaximo() {
        return 0;
    }

    public int finalizaTransacaoSiTefInterativoEx(int confirma, String cupom, String data, String hora,
                                                  String parametrosAdicionais) {
        return 0;
    }

    public int escreveMensagemPermanentePinPad(String mensagem) {
        return 0;
    }
}
