/*
 * Everything runs in memory, with no network and no pinpad. The server's records in registros and
 * the NSU counter are static, so all instances share them, and they last only as long as the
 * process.
 */
package br.com.softwareexpress.sitef.android;

import android.app.Activity;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for SiTef's CliSiTef client library and the SiTef server behind it. A function runs as
 * the library's iterative exchange: each continuaFuncaoSiTefInterativo hands out one command
 * (getProximoComando, getTipoCampo, getBuffer); the caller answers a collection in the buffer or
 * steers with setContinuaNavegacao (1 goes back, which starts the dialogue over; -1 cancels, which
 * ends the function with -2). Sales (2 debit, 3 credit, 0 asks which) collect the amount when none
 * was given, the modality left by the restriction list of the additional parameters, the
 * installments and a typed card; the server approves a card that passes the Luhn check and has not
 * expired, and keeps the sale pending until finalizaTransacaoSiTefInterativoEx confirms or undoes
 * it. 200 cancels an approved sale found by NSU, date and amount; 789 collects data typed for the
 * pinpad. Other functions answer -3.
 */
public class CliSiTefI {
    private static final int CONTINUA = 10000;
    private static final int CANCELADA = -2;
    private static final int FUNCAO_INVALIDA = -3;
    private static final int PARAMETRO_INVALIDO = -20;
    private static final int NADA_PENDENTE = -41;

    private static final int RETORNA_VALOR = 0;
    private static final int MENSAGEM = 3;
    private static final int TITULO_MENU = 4;
    private static final int REMOVE_MENSAGEM = 13;
    private static final int SELECIONA_MENU = 21;
    private static final int OBTEM_TECLA = 22;
    private static final int PERGUNTA_INTERROMPE = 23;
    private static final int COLETA_SEM_TELA = 29;
    private static final int OBTEM_CAMPO = 30;
    private static final int OBTEM_VALOR = 34;
    /** Not handed out: the server answers here, queuing its result. */
    private static final int AUTORIZA = -1;

    /** Modalities: restriction code that removes it, financing type of field 100, label. */
    private static final String[][] CREDITO = {{"16", "00", "A Vista"},
            {"27", "02", "Parcelado pelo Estabelecimento"}, {"28", "03", "Parcelado pela Administradora"}};
    private static final String[][] DEBITO = {{"16", "00", "A Vista"}};

    /** The server's record of the functions it approved, by NSU. */
    private static final Map<Integer, Registro> registros = new LinkedHashMap<>();
    private static int ultimoNsu = 0;

    private static final class Registro {
        int funcao;
        long valor;
        String cupom, data, hora;
        boolean pendente = true, desfeita, cancelada;
        Registro original;
    }

    private static final class Comando {
        final int comando, campo, min, max;
        final String texto;

        Comando(int comando, int campo, int min, int max, String texto) {
            this.comando = comando;
            this.campo = campo;
            this.min = min;
            this.max = max;
            this.texto = texto;
        }
    }

    private final Deque<Comando> fila = new ArrayDeque<>();
    private Comando aguardando;
    private int navegacao;
    private int fim = FUNCAO_INVALIDA;
    private String buffer = "";
    private int proximoComando, tipoCampo, tamanhoMinimo, tamanhoMaximo;

    private String loja = "", terminal = "";
    private int funcaoInicial, funcao;
    private long valorInicial, valor;
    private String cupom, data, hora;
    private Set<String> restricoes;
    private List<String[]> ofertas;
    private String[] modalidade;
    private int parcelas, nsuOriginal, minPinpad, maxPinpad;
    private String cartao, validade, dataOriginal;

    public CliSiTefI(Context context) {
    }

    /**
     * Returns a fixed text instead of the version of the installed library.
     */
    public String getVersion() {
        return "stand-in";
    }

    public void setActivity(Activity activity) {
    }

    /**
     * ipSiTef and parametrosAdicionais are ignored and 0 always comes back, so a wrong address or
     * an unreachable server never shows here. The library instead sets up its connection to the
     * SiTef server at ipSiTef and reports a failed configuration with a non-zero code.
     */
    public int configuraIntSiTefInterativoEx(String ipSiTef, String loja, String terminal, String parametrosAdicionais) {
        this.loja = loja;
        this.terminal = terminal;
        return 0;
    }

    public int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupom, String data, String hora,
                                           String operador, String parametrosAdicionais) {
        if (funcao != 0 && funcao != 2 && funcao != 3 && funcao != 200 && funcao != 789) {
            return FUNCAO_INVALIDA;
        }
        if (cupom == null || cupom.isEmpty() || !valida("yyyyMMdd", data) || !valida("HHmmss", hora)) {
            return PARAMETRO_INVALIDO;
        }
        String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
        this.funcaoInicial = funcao;
        this.valorInicial = digitos.isEmpty() ? 0 : Long.parseLong(digitos);
        this.cupom = cupom;
        this.data = data;
        this.hora = hora;
        this.restricoes = new HashSet<>();
        int a = parametrosAdicionais == null ? -1 : parametrosAdicionais.indexOf('[');
        int b = a < 0 ? -1 : parametrosAdicionais.indexOf(']', a);
        if (b > a) {
            for (String codigo : parametrosAdicionais.substring(a + 1, b).split(";")) {
                restricoes.add(codigo.trim());
            }
        }
        reinicia();
        return CONTINUA;
    }

    public int correspondenteBancarioSiTefInterativo(String cupom, String data, String hora, String operador,
                                                     String parametrosAdicionais) {
        // Always -3, so correspondent banking is never offered by this stub, while the library
        // starts that function's dialogue.
        return FUNCAO_INVALIDA;
    }

    public int continuaFuncaoSiTefInterativo() {
        int navegar = navegacao;
        navegacao = 0;
        if (navegar == -1) {
            fila.clear();
            aguardando = null;
            return fim = CANCELADA;
        }
        if (aguardando != null) {
            Comando respondido = aguardando;
            aguardando = null;
            if (navegar == 1) {
                reinicia();
            } else {
                trata(respondido, buffer == null ? "" : buffer.trim());
            }
        }
        Comando c;
        while ((c = fila.poll()) != null) {
            if (c.comando == AUTORIZA) {
                autoriza();
            } else if (c.campo != 505 || parcelado()) {
                proximoComando = c.comando;
                tipoCampo = c.campo;
                tamanhoMinimo = c.min;
                tamanhoMaximo = c.max;
                buffer = c.texto;
                if (c.comando == SELECIONA_MENU || c.comando == PERGUNTA_INTERROMPE || c.comando == COLETA_SEM_TELA
                        || c.comando == OBTEM_CAMPO || c.comando == OBTEM_VALOR) {
                    aguardando = c;
                }
                return CONTINUA;
            }
        }
        return fim;
    }

    /**
     * -1 cancels the function running, 1 goes back, 0 goes on.
     */
    public void setContinuaNavegacao(int continua) {
        navegacao = continua;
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
        return (short) tamanhoMinimo;
    }

    public short getTamanhoMaximo() {
        return (short) tamanhoMaximo;
    }

    /**
     * Settles the pending functions of the coupon and date: with a time, the oldest one of that
     * time (-41 when there is none); with an empty time, all of them.
     */
    public int finalizaTransacaoSiTefInterativoEx(int confirma, String cupom, String data, String hora,
                                                  String parametrosAdicionais) {
        if (cupom == null || cupom.isEmpty() || !valida("yyyyMMdd", data) || (!hora.isEmpty() && !valida("HHmmss", hora))) {
            return PARAMETRO_INVALIDO;
        }
        synchronized (registros) {
            for (Registro r : registros.values()) {
                if (r.pendente && r.cupom.equals(cupom) && r.data.equals(data) && (hora.isEmpty() || r.hora.equals(hora))) {
                    r.pendente = false;
                    if (confirma != 1) {
                        r.desfeita = true;
                        if (r.original != null) {
                            r.original.cancelada = false;
                        }
                    }
                    if (!hora.isEmpty()) {
                        return 0;
                    }
                }
            }
        }
        return hora.isEmpty() ? 0 : NADA_PENDENTE;
    }

    /**
     * Writes nothing and always answers 0, whereas the library shows the message on the pinpad
     * display.
     */
    public int escreveMensagemPermanentePinPad(String mensagem) {
        return 0;
    }

    /**
     * Plans the dialogue of the function started, from its first command.
     */
    private void reinicia() {
        fila.clear();
        aguardando = null;
        fim = 0;
        funcao = funcaoInicial;
        valor = valorInicial;
        modalidade = null;
        parcelas = 0;
        switch (funcao) {
            case 0:
                fila.add(new Comando(TITULO_MENU, 0, 0, 0, "Selecione a forma de pagamento"));
                fila.add(new Comando(SELECIONA_MENU, 0, 0, 0, "1:Cartao de Debito;2:Cartao de Credito"));
                break;
            case 200:
                fila.add(new Comando(OBTEM_CAMPO, 516, 1, 6, "NSU da transacao original"));
                fila.add(new Comando(OBTEM_CAMPO, 515, 8, 8, "Data da transacao (DDMMAAAA)"));
                if (valor <= 0) {
                    fila.add(new Comando(OBTEM_VALOR, 146, 1, 12, "Valor da transacao original"));
                }
                fila.add(new Comando(PERGUNTA_INTERROMPE, 0, 0, 0, ""));
                fila.add(new Comando(AUTORIZA, 0, 0, 0, ""));
                break;
            case 789:
                for (int campo = 2967; campo <= 2970; campo++) {
                    fila.add(new Comando(COLETA_SEM_TELA, campo, 0, 0, ""));
                }
                break;
            default:
                planejaVenda();
                break;
        }
    }

    private void planejaVenda() {
        boolean credito = funcao == 3;
        if (valor <= 0) {
            fila.add(new Comando(OBTEM_VALOR, 146, 1, 12, "Forneca o valor"));
        }
        if (credito) {
            String[] regras = {"1", "2", "12", "100", "1", "2", "12"};
            for (int i = 0; i < regras.length; i++) {
                resultado(170 + i, regras[i]);
            }
        }
        ofertas = new ArrayList<>();
        StringBuilder menu = new StringBuilder();
        for (String[] m : credito ? CREDITO : DEBITO) {
            if (!restricoes.contains(m[0])) {
                ofertas.add(m);
                menu.append(menu.length() > 0 ? ";" : "").append(ofertas.size()).append(':').append(m[2]);
            }
        }
        if (ofertas.isEmpty()) {
            nega("58", "MODALIDADE NAO PERMITIDA");
            return;
        }
        if (ofertas.size() == 1) {
            modalidade = ofertas.get(0);
        } else {
            fila.add(new Comando(TITULO_MENU, 0, 0, 0, "Forma de pagamento"));
            fila.add(new Comando(SELECIONA_MENU, 100, 0, 0, menu.toString()));
        }
        fila.add(new Comando(OBTEM_CAMPO, 505, 1, 2, "Numero de parcelas"));
        fila.add(new Comando(OBTEM_CAMPO, 512, 13, 19, "Digite o numero do cartao"));
        fila.add(new Comando(OBTEM_CAMPO, 513, 4, 4, "Data de vencimento (MMAA)"));
        if (credito) {
            fila.add(new Comando(OBTEM_CAMPO, 514, 3, 4, "Codigo de seguranca"));
        }
        fila.add(new Comando(MENSAGEM, 0, 0, 0, "Aguarde, consultando SiTef..."));
        fila.add(new Comando(PERGUNTA_INTERROMPE, 0, 0, 0, ""));
        fila.add(new Comando(AUTORIZA, 0, 0, 0, ""));
    }

    /**
     * Takes the answer to a collection; an answer out of bounds asks again.
     */
    private void trata(Comando c, String resposta) {
        if (c.comando == PERGUNTA_INTERROMPE) {
            return;
        }
        boolean aceita = true;
        int numero = resposta.matches("\\d{1,9}") ? Integer.parseInt(resposta) : -1;
        switch (c.campo) {
            case 0:
                aceita = numero == 1 || numero == 2;
                if (aceita) {
                    funcao = numero + 1;
                    planejaVenda();
                }
                break;
            case 100:
                aceita = numero >= 1 && numero <= ofertas.size();
                if (aceita) {
                    modalidade = ofertas.get(numero - 1);
                }
                break;
            case 146:
                String digitos = resposta.replaceAll("\\D", "");
                valor = digitos.isEmpty() ? 0 : Long.parseLong(digitos);
                aceita = valor > 0;
                break;
            case 505:
                parcelas = numero;
                aceita = numero >= 2 && numero <= 12;
                break;
            case 512:
                cartao = resposta;
                aceita = resposta.matches("\\d{13,19}");
                break;
            case 513:
                validade = resposta;
                aceita = resposta.matches("(0[1-9]|1[0-2])\\d\\d");
                break;
            case 514:
                aceita = resposta.matches("\\d{3,4}");
                break;
            case 515:
                aceita = resposta.length() == 8 && valida("ddMMyyyy", resposta);
                if (aceita) {
                    dataOriginal = resposta.substring(4) + resposta.substring(2, 4) + resposta.substring(0, 2);
                }
                break;
            case 516:
                nsuOriginal = numero;
                aceita = numero > 0;
                break;
            case 2968:
                minPinpad = numero > 0 ? numero : 1;
                break;
            case 2969:
                maxPinpad = numero > 0 ? numero : 32;
                break;
            case 2970:
                fila.add(new Comando(OBTEM_CAMPO, 2971, minPinpad, maxPinpad, "Digite os dados no pinpad"));
                break;
            case 2971:
                aceita = resposta.length() >= minPinpad && resposta.length() <= maxPinpad;
                if (aceita) {
                    resultado(2971, resposta);
                }
                break;
        }
        if (!aceita) {
            fila.addFirst(c);
        }
    }

    private boolean parcelado() {
        return modalidade != null && !"00".equals(modalidade[1]);
    }

    private void autoriza() {
        Registro r = new Registro();
        r.funcao = funcao;
        r.valor = valor;
        r.cupom = cupom;
        r.data = data;
        r.hora = hora;
        String linha;
        int numero;
        synchronized (registros) {
            if (funcao == 200) {
                Registro original = registros.get(nsuOriginal);
                if (original == null || original.funcao == 200 || original.desfeita || original.cancelada
                        || !original.data.equals(dataOriginal)) {
                    nega("25", "TRANSACAO NAO ENCONTRADA");
                    return;
                }
                if (original.valor != valor) {
                    nega("13", "VALOR INVALIDO");
                    return;
                }
                original.cancelada = true;
                r.original = original;
                linha = String.format(Locale.ROOT, "CANCELAMENTO NSU ORIGINAL %06d", nsuOriginal);
            } else {
                int ano = 2000 + Integer.parseInt(validade.substring(2));
                int mes = Integer.parseInt(validade.substring(0, 2));
                if (!luhn(cartao)) {
                    nega("14", "CARTAO INVALIDO");
                    return;
                }
                if (ano * 100 + mes < Integer.parseInt(data.substring(0, 6))) {
                    nega("54", "CARTAO VENCIDO");
                    return;
                }
                linha = (funcao == 3 ? "CREDITO " : "DEBITO ") + modalidade[2].toUpperCase(Locale.ROOT)
                        + (parcelado() ? " " + parcelas + "X" : "");
            }
            numero = ++ultimoNsu;
            registros.put(numero, r);
        }
        String nsu = String.format(Locale.ROOT, "%06d", numero);
        // The authorisation number is computed from the NSU instead of being issued by a host, so
        // a given NSU always gets the same number: NSU 1 gives 1 × 7919 = 007919, and NSU 200
        // gives 1583800 mod 1000000 = 583800.
        String autorizacao = String.format(Locale.ROOT, "%06d", numero * 7919L % 1000000);
        fila.add(new Comando(MENSAGEM, 0, 0, 0, "TRANSACAO APROVADA"));
        fila.add(new Comando(REMOVE_MENSAGEM, 0, 0, 0, ""));
        resultado(2010, "00");
        resultado(105, data + hora);
        resultado(133, nsu);
        resultado(134, "9" + nsu);
        resultado(135, autorizacao);
        if (funcao != 200) {
            String bandeira = cartao.startsWith("4") ? "VISA" : cartao.startsWith("5") ? "MASTERCARD" : "OUTRA";
            resultado(100, (funcao == 3 ? "02" : "01") + modalidade[1]);
            resultado(136, cartao.substring(0, 6));
            resultado(1190, cartao.substring(cartao.length() - 4));
            resultado(107, bandeira);
            if (parcelado()) {
                resultado(505, Integer.toString(parcelas));
            }
            linha += "\n" + bandeira + " " + cartao.substring(0, 6) + "******" + cartao.substring(cartao.length() - 4);
        }
        String comprovante = "LOJA " + loja + " TERMINAL " + terminal + "\n" + linha + "\n"
                + String.format(Locale.ROOT, "VALOR R$ %d,%02d", valor / 100, valor % 100) + "\n"
                + "NSU " + nsu + " AUT " + autorizacao + "\n"
                + data.substring(6) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4) + " "
                + hora.substring(0, 2) + ":" + hora.substring(2, 4) + ":" + hora.substring(4) + "\n";
        resultado(121, comprovante + "VIA CLIENTE\n");
        resultado(122, comprovante + "VIA ESTABELECIMENTO\n");
    }

    private void nega(String codigo, String motivo) {
        resultado(2010, codigo);
        fila.add(new Comando(OBTEM_TECLA, 0, 0, 0, motivo));
        fim = Integer.parseInt(codigo);
    }

    private void resultado(int campo, String valor) {
        fila.add(new Comando(RETORNA_VALOR, campo, 0, 0, valor));
    }

    private static boolean valida(String formato, String texto) {
        SimpleDateFormat fmt = new SimpleDateFormat(formato, Locale.ROOT);
        fmt.setLenient(false);
        try {
            return texto != null && texto.length() == formato.length() && texto.matches("\\d+") && fmt.parse(texto) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    private static boolean luhn(String numero) {
        int soma = 0;
        for (int i = 0; i < numero.length(); i++) {
            int d = numero.charAt(numero.length() - 1 - i) - '0';
            soma += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return soma % 10 == 0;
    }
}
