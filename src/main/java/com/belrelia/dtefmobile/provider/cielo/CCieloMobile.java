package com.belrelia.dtefmobile.provider.cielo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CRetorno;
import com.belrelia.dtefmobile.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CCieloMobile {


    private CDTEFMobile objDTEFMobile;
    private Activity objActivity;
    /**
     * Used both as the nomeAplicacao value and as the URI scheme of the callback URL handed to the
     * external app.
     */
    private String g_sNomeAplicacaoIntegradora;
    private String g_sEstabelecimentoVenda;
    private String g_sCodProdutoMatriz;
    private String g_sCodProdutoSecudario;
    private String g_sInibirBotaoComprovanteVenda;
    /**
     * Parsed reply values indexed directly by the CAMPO_ codes 1 to 29; the array has NUM_CAMPOS +
     * 1 slots so index 0 stays unused, and a slot is null until a reply containing that field is
     * parsed.
     */
    private String[] sCamposRetorno;


    private String sCodigoResposta;
    private String sNumeroControle;
    private Uri uri;

    /**
     * Request codes passed to startActivityForResult, letting the activity tell a payment result
     * from a cancellation result.
     */
    final private static int PAGAMENTO_CIELO_REQUEST         = 100;
    final private static int CANCELAMENTO_CIELO_REQUEST      = 200;

    /**
     * Field codes serve both as indexes into sCamposRetorno and as case labels in getCampo, which
     * is allowed because each is a final int with a constant initializer.
     */
    public final int CAMPO_PAN = 1;
    public final int CAMPO_CAPTURA = 2;
    public final int CAMPO_CODIGO_AUTORIZACAO = 3;
    public final int CAMPO_CODIGO_PRODUTOMATRIZ = 4;
    public final int CAMPO_CODIGO_PRODUTOSECUNDARIO = 5;
    public final int CAMPO_CODIGO_RESPOSTA = 6;
    public final int CAMPO_DATA_REQUISICAO = 7;
    public final int CAMPO_DATA_SERVIDOR = 8;
    public final int CAMPO_EST_ACQUIRER = 9;
    public final int CAMPO_EST_VENDA = 10;
    public final int CAMPO_FLUXO = 11;
    public final int CAMPO_ID_APLICACAO = 12;
    public final int CAMPO_ID_TRANSACAO = 13;
    public final int CAMPO_MODO_CAPTURA = 14;
    public final int CAMPO_NOME_APLICACAO = 15;
    public final int CAMPO_NUMERO_CONTROLE = 16;
    public final int CAMPO_COD_AID = 17;
    public final int CAMPO_PARCELAS = 18;
    public final int CAMPO_REFERENCIA = 19;
    public final int CAMPO_RETORNO_APLICACAO = 20;
    public final int CAMPO_TIPO_TRANSACAO = 21;
    public final int CAMPO_VALOR = 22;
    public final int CAMPO_VERSAO_APPFINANCEIRA = 23;
    public final int CAMPO_NOME_BANDEIRA = 24;
    public final int CAMPO_NOME_PRODUTOMATRIZ = 25;
    public final int CAMPO_NOME_PRODUTOSECUNDARIO = 26;
    public final int CAMPO_COMPROVANTE_CLIENTE = 27;
    public final int CAMPO_COMPROVANTE_VENDEDOR = 28;
    public final int CAMPO_EMAIL = 29;
    private final int NUM_CAMPOS = 29;

    /**
     * Null or empty product codes become "" and an empty inhibit flag becomes "false", so these
     * fields are never null in the Pagamento message. The constructor also calls
     * FileUtils.deleteAll with the same dadosVenda_ prefix and txt extension that
     * finalizaPagamento uses for its cancellation files.
     */
    public CCieloMobile(CDTEFMobile objDTEFMobile, Activity objActivity, String sNomeAplicacaoIntegradora, String sEstabelecimentoVenda, String sCodProdutoMatriz, String sCodProdutoSecundario, String sInibirBotaoComprovanteVenda)
    {
        this.objDTEFMobile = objDTEFMobile;
        this.objActivity = objActivity;
        g_sNomeAplicacaoIntegradora = sNomeAplicacaoIntegradora;
        g_sEstabelecimentoVenda = sEstabelecimentoVenda;
        if (sCodProdutoMatriz == null || sCodProdutoMatriz.length()==0)
            g_sCodProdutoMatriz = "";
        else
            g_sCodProdutoMatriz = sCodProdutoMatriz;
        if (sCodProdutoSecundario == null || sCodProdutoSecundario.length()==0)
            g_sCodProdutoSecudario = "";
        else g_sCodProdutoSecudario = sCodProdutoSecundario;

        if (sInibirBotaoComprovanteVenda == null || sInibirBotaoComprovanteVenda.length()==0)
            g_sInibirBotaoComprovanteVenda = "false";
        else
            g_sInibirBotaoComprovanteVenda = sInibirBotaoComprovanteVenda;

        sCamposRetorno = new String[NUM_CAMPOS + 1];
        FileUtils.deleteAll(objDTEFMobile.getContext(), "dadosVenda_", "txt", 1);

    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        System.out.println("[finalize]");
    }

    static class shutdownClass extends Thread {
        public void run() {
            System.out.println("shutdown class...");
        }
    }

    /**
     * Appends one "id":"value" pair, adding a comma separator when the message already has
     * content; the value goes in as-is. Example: "" with (a,1) gives "a":"1", and then (b,2) gives
     * "a":"1", "b":"2".
     */
    private String jsonAdicionaParametro(String sMensagem, String sID, String sValor)
    {
        if (sMensagem.length()>0)
            sMensagem += ", \""+sID+"\"";
        else
            sMensagem += "\""+sID+"\"";
        sMensagem += ":\""+sValor+"\"";

        return sMensagem;
    }

    /**
     * Returns the value of the first pair whose key text contains sID, or "" when none does. The
     * regex splits only on commas followed by an even number of quotes, that is, commas outside
     * quoted values, and each piece is then cut at its first colon. Example: the piece
     * "valor":"1000" splits into "valor" and "1000"; substring(1) drops the opening quote, leaving
     * 1000", and cutting at the next quote yields 1000. Matching is case-sensitive and by
     * substring, so the leading brace on the first key does not stop a match.
     */
    private String jsonObtemParametro(String sMensagem, String sID)
    {
        String sVetor[];
        String sVetorValor[];
        String sResultado = "";

        sVetor = sMensagem.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        for (int nCont=0; nCont<sVetor.length; nCont++)
        {
            sVetorValor = sVetor[nCont].split(":", 2);
            if (sVetorValor[0].contains(sID))
            {
               sResultado = sVetorValor[1].substring((1));
               int nIndice = sResultado.indexOf("\"");
               sResultado = sResultado.substring(0, nIndice);
               break;
            }
        }

        return sResultado;
    }

    /**
     * Sends a sale (tipoTransacao 1) and returns 0 as soon as the external app is launched; the
     * outcome is read later by finalizaPagamento. idTransacao is the current time formatted as
     * yyyyMMddHHmmss, 14 digits.
     */
    public int Pagamento(String sValor, String sEstVenda, String sReferencia, String sParcelas, String sEmail)
    {
        Intent intent;
        Uri uri;
        String sMensagem;
        String sIdTransacao;
        String sReferenciaTemp;
        String sParcelasTemp;
        String sEmailTemp;

        Date data = new Date();
        SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmmss");
        sIdTransacao = formatador.format(data);
        System.out.println("[Pagamento] Inicio");

        uri =  Uri.parse(String.format("cielomobile://pagar?urlCallback=%s://retornopagamento", g_sNomeAplicacaoIntegradora));
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // Optional reference, installments and e-mail fall back to "" when null or empty, so the
        // message never carries the text null for them.
        sReferenciaTemp = "";
        if (sReferencia!= null && sReferencia.length()!=0)
            sReferenciaTemp = sReferencia;
        sParcelasTemp = "";
        if (sParcelas!= null && sParcelas.length()!=0)
            sParcelasTemp = sParcelas;
        sEmailTemp = "";
        if (sEmail!= null && sEmail.length()!=0)
            sEmailTemp = sEmail;

        sMensagem = String.format("{\"tipoTransacao\":\"1\", \"valor\":\"%s\", \"estVenda\":\"%s\", " +
                                "\"idTransacao\":\"%s\", \"nomeAplicacao\":\"%s\", \"referencia\":\"%s\", " +
                                "\"codProdutoMatriz\":\"%s\", \"codProdutoSecundario\":\"%s\", " +
                                "\"inibirBotaoEnviarComprovanteVenda\":\"%s\", \"parcelas\":\"%s\", " +
                                "\"email\":\"%s\", \"tipoProdutoAdministrativo\":\"false\"}",
                sValor, g_sEstabelecimentoVenda, sIdTransacao, g_sNomeAplicacaoIntegradora, sReferenciaTemp,
                g_sCodProdutoMatriz, g_sCodProdutoSecudario, g_sInibirBotaoComprovanteVenda, sParcelasTemp,
                sEmailTemp ) ;
        intent.putExtra("MENSAGEM", sMensagem);

        objActivity.startActivityForResult(intent, PAGAMENTO_CIELO_REQUEST);

        System.out.println("[Pagamento] Final");

        return 0;
    }

    /**
     * Sends a cancellation (tipoTransacao 2) for the sale whose data finalizaPagamento saved under
     * the given NSU. Returns 11 when no NSU is entered or no saved data exists, otherwise 0 once
     * the app is launched. Its idTransacao uses the shorter yyMMddHHmmss format, 12 digits.
     */
    public int CancelamentoPagamento(String sNSU)
    {
        Intent intent;
        Uri uri;
        String sMensagem;
        String sIdTransacao;
        String sDados;

        Date data = new Date();
        SimpleDateFormat formatador = new SimpleDateFormat("yyMMddHHmmss");
        sIdTransacao = formatador.format(data);
        System.out.println("[Cancelamento] Inicio");

        // With no NSU given, the user is asked for one through entraNumero with the limits 1 to
        // 999999; any non-zero prompt result aborts with 11.
        if (sNSU == null || sNSU.length()==0) {
            CRetorno objRetorno = objDTEFMobile.entraNumero("Digite NSU da transacao original", sNSU,
                    "1", "999999", 1,
                    6, 6);
            if (objRetorno.getResultado() != 0) {
                System.out.println("[Cancelamento] NSU da transacao original nao informado");
                return  11;
            }
            sNSU = objRetorno.getStringRetorno();
        }

        uri =  Uri.parse(String.format("cielomobile://cancelar?urlCallback=%s://retornocancelamento", g_sNomeAplicacaoIntegradora));
        intent = new Intent(Intent.ACTION_VIEW, uri);

        // Zero-padding to six digits matches the name finalizaPagamento writes, so NSU 123 and
        // 000123 both read dadosVenda_000123.txt.
        String sFile = String.format("dadosVenda_%06d.txt", Integer.parseInt(sNSU));
        sDados = FileUtils.read(objDTEFMobile.getContext(), sFile);
        if (sDados == null || sDados.length()==0){
            System.out.println("[Cancelamento] NSU invalido ou dados da venda nao disponivel!");
            return  11;
        }

        // The saved text is a list of "key":"value" pairs without braces, so it is spliced in
        // after idTransacao to form one object.
        sMensagem = String.format("{\"tipoTransacao\":\"2\", \"idTransacao\":\"%s\", %s}", sIdTransacao, sDados);
        intent.putExtra("MENSAGEM", sMensagem);
        objActivity.startActivityForResult(intent, CANCELAMENTO_CIELO_REQUEST);
        System.out.println("[Cancelamento] Final");

        return 0;
    }

    /**
     * Fills a slot only when the field name appears somewhere in the reply; otherwise the slot
     * keeps its previous value, which is null on a fresh instance.
     */
    private void SetCampo(String sMensagem, String sNomeCampo, int nCodigoCampo)
    {
        if (sMensagem != null && sMensagem.contains(sNomeCampo))
            sCamposRetorno[nCodigoCampo] = jsonObtemParametro(sMensagem, sNomeCampo);
    }

    /**
     * Returns 0 when the application return text contains R00 and 11 otherwise, including when
     * that field is missing. It must run after the external app has returned, since it reads
     * MENSAGEM from objActivity.getIntent().
     */
    public int finalizaPagamento()
    {
        Bundle parametros;
        int nResultado;
        String sMensagem;
        String sParametro;
        String sData;
        String sNomeArquivo;

        parametros = objActivity.getIntent().getExtras();
        sMensagem = parametros.getString("MENSAGEM");

        SetCampo(sMensagem, "codResposta", CAMPO_CODIGO_RESPOSTA);
        SetCampo(sMensagem, "pan", CAMPO_PAN);
        SetCampo(sMensagem, "captura", CAMPO_CAPTURA);
        SetCampo(sMensagem, "codAutorizacao", CAMPO_CODIGO_AUTORIZACAO);
        SetCampo(sMensagem, "codProdutoMatriz", CAMPO_CODIGO_PRODUTOMATRIZ);
        SetCampo(sMensagem, "codProdutoSecundario", CAMPO_CODIGO_PRODUTOSECUNDARIO);
        SetCampo(sMensagem, "dataRequisicao", CAMPO_DATA_REQUISICAO);
        SetCampo(sMensagem, "dataServidor", CAMPO_DATA_SERVIDOR);
        SetCampo(sMensagem, "estAcquirer", CAMPO_EST_ACQUIRER);
        SetCampo(sMensagem, "estVenda", CAMPO_EST_VENDA);
        SetCampo(sMensagem, "fluxo", CAMPO_FLUXO);
        SetCampo(sMensagem, "idAplicacao", CAMPO_ID_APLICACAO);
        SetCampo(sMensagem, "idTransacao", CAMPO_ID_TRANSACAO);
        SetCampo(sMensagem, "modoCaptura", CAMPO_MODO_CAPTURA);
        SetCampo(sMensagem, "nomeAplicacao", CAMPO_NOME_APLICACAO);
        // The reply's NSU field feeds CAMPO_NUMERO_CONTROLE, which getNSU returns and which names
        // the cancellation file.
        SetCampo(sMensagem, "NSU", CAMPO_NUMERO_CONTROLE);
        SetCampo(sMensagem, "codAid", CAMPO_COD_AID);
        SetCampo(sMensagem, "parcelas", CAMPO_PARCELAS);
        SetCampo(sMensagem, "referencia", CAMPO_REFERENCIA);
        SetCampo(sMensagem, "retornoAplicacao", CAMPO_RETORNO_APLICACAO);
        SetCampo(sMensagem, "tipoTransacao", CAMPO_TIPO_TRANSACAO);
        SetCampo(sMensagem, "valor", CAMPO_VALOR);
        SetCampo(sMensagem, "versaoAppFinanceira", CAMPO_VERSAO_APPFINANCEIRA);
        SetCampo(sMensagem, "nomeBandeira", CAMPO_NOME_BANDEIRA);
        SetCampo(sMensagem, "nomeProdutoMatriz", CAMPO_NOME_PRODUTOMATRIZ);
        SetCampo(sMensagem, "nomeProdutoSecundario", CAMPO_NOME_PRODUTOSECUNDARIO);
        SetCampo(sMensagem, "comprovanteCliente", CAMPO_COMPROVANTE_CLIENTE);
        SetCampo(sMensagem, "comprovanteVendedor", CAMPO_COMPROVANTE_VENDEDOR);
        SetCampo(sMensagem, "Email", CAMPO_EMAIL);

        // Criando arquivo para facilitar o cancelamento com os dados respectivos da transacao
        sParametro = String.format("\"valor\":\"%s\", \"estVenda\":\"%s\", " +
                "\"codProdutoMatriz\":\"%s\", \"dataServidor\":\"%s\", " +
                "\"nsu\":\"%s\", \"codProdutoSecundario\":\"%s\", " +
                "\"nomeAplicacao\":\"%s\", \"referencia\":\"%s\"",
                getCampo(CAMPO_VALOR),
                getCampo(CAMPO_EST_VENDA),
                getCampo(CAMPO_CODIGO_PRODUTOMATRIZ),
                getCampo(CAMPO_DATA_SERVIDOR),
                getCampo(CAMPO_NUMERO_CONTROLE),
                getCampo(CAMPO_CODIGO_PRODUTOSECUNDARIO),
                getCampo(CAMPO_NOME_APLICACAO),
                getCampo(CAMPO_REFERENCIA));
        // The file is written only for a numeric NSU: NSU 4521 is saved as dadosVenda_004521.txt,
        // the name CancelamentoPagamento looks up. A non-numeric NSU only logs a message, and the
        // payment result is still computed.
        if (getNSU() != null) {
            try {
                sNomeArquivo = String.format("dadosVenda_%06d.txt", Integer.parseInt(getNSU()));
                FileUtils.save(objDTEFMobile.getContext(), sNomeArquivo, sParametro, true);
            } catch (NumberFormatException e) {
                System.out.println("[finalizaPagamento] NSU nao numerico, dados da venda nao gravados");
            }
        }

        nResultado = 11;
        sData = getRetornoAplicacao();
        if (sData != null && sData.contains("R00")) // Autorizada
            nResultado = 0;
        // Parameters are copied to objDTEFMobile for every reply, approved or not.
        setCamposRetorno();

        return nResultado;

    }

    //metodo para exportar dados da venda para transacoes de cancelamento
    public String getCampo(int nCodigoCampo)
    {
        // Returns the stored slot for a known code, which is null if no parsed reply had that
        // field, and "" for any code outside 1 to 29.
        switch (nCodigoCampo)
        {
            case CAMPO_PAN: return sCamposRetorno[CAMPO_PAN];
            case CAMPO_CAPTURA: return sCamposRetorno[CAMPO_CAPTURA];
            case CAMPO_CODIGO_AUTORIZACAO: return sCamposRetorno[CAMPO_CODIGO_AUTORIZACAO];
            case CAMPO_CODIGO_PRODUTOMATRIZ: return sCamposRetorno[CAMPO_CODIGO_PRODUTOMATRIZ];
            case CAMPO_CODIGO_PRODUTOSECUNDARIO: return sCamposRetorno[CAMPO_CODIGO_PRODUTOSECUNDARIO];
            case CAMPO_CODIGO_RESPOSTA: return sCamposRetorno[CAMPO_CODIGO_RESPOSTA];
            case CAMPO_DATA_REQUISICAO: return sCamposRetorno[CAMPO_DATA_REQUISICAO];
            case CAMPO_DATA_SERVIDOR: return sCamposRetorno[CAMPO_DATA_SERVIDOR];
            case CAMPO_EST_ACQUIRER: return sCamposRetorno[CAMPO_EST_ACQUIRER];
            case CAMPO_EST_VENDA: return sCamposRetorno[CAMPO_EST_VENDA];
            case CAMPO_FLUXO: return sCamposRetorno[CAMPO_FLUXO];
            case CAMPO_ID_APLICACAO: return sCamposRetorno[CAMPO_ID_APLICACAO];
            case CAMPO_ID_TRANSACAO: return sCamposRetorno[CAMPO_ID_TRANSACAO];
            case CAMPO_MODO_CAPTURA: return sCamposRetorno[CAMPO_MODO_CAPTURA];
            case CAMPO_NOME_APLICACAO: return sCamposRetorno[CAMPO_NOME_APLICACAO];
            case CAMPO_NUMERO_CONTROLE: return sCamposRetorno[CAMPO_NUMERO_CONTROLE];
            case CAMPO_COD_AID: return sCamposRetorno[CAMPO_COD_AID];
            case CAMPO_PARCELAS: return sCamposRetorno[CAMPO_PARCELAS];
            case CAMPO_REFERENCIA: return sCamposRetorno[CAMPO_REFERENCIA];
            case CAMPO_RETORNO_APLICACAO: return sCamposRetorno[CAMPO_RETORNO_APLICACAO];
            case CAMPO_TIPO_TRANSACAO: return sCamposRetorno[CAMPO_TIPO_TRANSACAO];
            case CAMPO_VALOR: return sCamposRetorno[CAMPO_VALOR];
            case CAMPO_VERSAO_APPFINANCEIRA: return sCamposRetorno[CAMPO_VERSAO_APPFINANCEIRA];
            case CAMPO_NOME_BANDEIRA: return sCamposRetorno[CAMPO_NOME_BANDEIRA];
            case CAMPO_NOME_PRODUTOMATRIZ: return sCamposRetorno[CAMPO_NOME_PRODUTOMATRIZ];
            case CAMPO_NOME_PRODUTOSECUNDARIO: return sCamposRetorno[CAMPO_NOME_PRODUTOSECUNDARIO];
            case CAMPO_COMPROVANTE_CLIENTE: return sCamposRetorno[CAMPO_COMPROVANTE_CLIENTE];
            case CAMPO_COMPROVANTE_VENDEDOR: return sCamposRetorno[CAMPO_COMPROVANTE_VENDEDOR];
            case CAMPO_EMAIL: return sCamposRetorno[CAMPO_EMAIL];
        }

        return "";
    }

    /**
     * These getters read single slots directly; like getCampo they return null for a field that no
     * parsed reply carried.
     */
    public String getCodigoResposta()
    {
        return sCamposRetorno[CAMPO_CODIGO_RESPOSTA];
    }

    public String getRetornoAplicacao()
    {
        return sCamposRetorno[CAMPO_RETORNO_APLICACAO];
    }

    public String getNSU()
    {
        return sCamposRetorno[CAMPO_NUMERO_CONTROLE];
    }

    /**
     * Pushes the parsed fields to objDTEFMobile under its own parameter names; CodigoRede is
     * always set to 1, and Comprovante joins the customer and merchant receipts with a newline
     * between them.
     */
    private void setCamposRetorno()
    {
        String sCampo;
        this.objDTEFMobile.setParameter("CodigoRede", "1");  // Cielo
        // Numero do comprovante de venda.
        sCampo = getCampo(CAMPO_NUMERO_CONTROLE);
        this.objDTEFMobile.setParameter("NSU", sCampo);
        // Codigo de retorno.
        sCampo = getCampo(CAMPO_CODIGO_RESPOSTA);
        this.objDTEFMobile.setParameter("CodigoResposta", sCampo);
        // Descricao da resposta do pagamento.
        sCampo = getCampo(CAMPO_RETORNO_APLICACAO);
        this.objDTEFMobile.setParameter("RetornoAplicacao", sCampo);
        // Codigo de autorizacao ou Transacao (NSU Host).
        sCampo = getCampo(CAMPO_CODIGO_AUTORIZACAO);
        this.objDTEFMobile.setParameter("CodigoAutorizacao", sCampo);
        // Quantidade de parcelas.
        sCampo = getCampo(CAMPO_PARCELAS);
        this.objDTEFMobile.setParameter("NumeroParcelas", sCampo);
        // Nome da bandeira.
        sCampo = getCampo(CAMPO_NOME_BANDEIRA);
        this.objDTEFMobile.setParameter("NomeBandeira", sCampo);
        // Numero do cartao.
        sCampo = getCampo(CAMPO_PAN);
        this.objDTEFMobile.setParameter("NumeroCartao", sCampo);

        // Comprovante de venda.
        sCampo = getCampo(CAMPO_COMPROVANTE_CLIENTE);
        this.objDTEFMobile.setParameter("ComprovanteCliente", sCampo);
        sCampo = getCampo(CAMPO_COMPROVANTE_VENDEDOR);
        this.objDTEFMobile.setParameter("ComprovanteEstabelecimento", sCampo);
        // Juntando via Cliente e Vendedor para a keyword Comprovante.
        String sComprovanteCompleto = getCampo(CAMPO_COMPROVANTE_CLIENTE) + "\n" + getCampo(CAMPO_COMPROVANTE_VENDEDOR);
        this.objDTEFMobile.setParameter("Comprovante", sComprovanteCompleto);

        // Obtendo tipo da transacao.
        sCampo = getCampo(CAMPO_CODIGO_PRODUTOMATRIZ);
        // Product codes are matched by substring in the order 4, 8, 16: a code containing 4 maps
        // to credit before 8 is checked, and a code matching none leaves CodigoTransacao unset.
        if (sCampo != null) {
            if (sCampo.contains("4"))
                this.objDTEFMobile.setParameter("CodigoTransacao", Integer.toString(this.objDTEFMobile.TRANSACAO_CARTAO_CREDITO));
            else if (sCampo.contains("8"))
                this.objDTEFMobile.setParameter("CodigoTransacao", Integer.toString(this.objDTEFMobile.TRANSACAO_CARTAO_DEBITO));
            else if (sCampo.contains("16"))
                this.objDTEFMobile.setParameter("CodigoTransacao", Integer.toString(this.objDTEFMobile.TRANSACAO_VOUCHER));
        }

        // Obtendo tipo de financiamento.
        sCampo = getCampo(CAMPO_CODIGO_PRODUTOSECUNDARIO);
        // Secondary codes map to the financing types noted beside each branch, checked in order;
        // for example 205 sets TipoFinanciamento to 2, and a code matching none leaves it unset.
        if (sCampo != null) {
            if (sCampo.contains("204"))
                this.objDTEFMobile.setParameter("TipoFinanciamento", "0"); // A vista.
            else if (sCampo.contains("205"))
                this.objDTEFMobile.setParameter("TipoFinanciamento", "2"); // Parc. Estabelecimento.
            else if (sCampo.contains("206"))
                this.objDTEFMobile.setParameter("TipoFinanciamento", "1"); // Parc. emissor.
            else if (sCampo.contains("208"))
                this.objDTEFMobile.setParameter("TipoFinanciamento", "0"); // Debito a vista.
            else if (sCampo.contains("209"))
                this.objDTEFMobile.setParameter("TipoFinanciamento", "3"); // Debito parcelado.
        }

    }

    public void FinalizaTranscao () {};

    public int ConfirmaTransacao(String sParametro) {return 0;};

    public int DesfazTransacao(String sParametro) {return 0;};

}
