/*
 * Carries one Destaxa transaction result as plain strings, one field per item. Each item has a
 * setter, and most also have a getter. Nothing is parsed, checked or converted here: each value is
 * stored and returned exactly as given.
 */
package br.com.brirelor.tef.providers.destaxa;

/**
 * Data of a Destaxa transaction, read from the SDK's result map.
 */
class RetornoTefDestaxa {

    /**
     * All fields start null, so a getter for an item that was never set returns null and readers
     * must allow for that.
     */
    private String strAutorizacao;
    private String strNumeroCartao;
    private String strMensagem;
    private String strParcelas;
    private String strNsu;
    private String strNsuRede;
    private String strRede;
    private String strCnpjRede;
    private String strViaCliente;
    private String strViaEstabelecimento;
    private String strViaSMS;
    private String strData;
    private String strPagamento;
    private String strAdministradora;
    private String strTipoCartao;
    private String strVencimento;
    /**
     * The amount stays a string, so its format, such as the decimal separator or cents, is
     * whatever the setter received.
     */
    private String strValor;
    private String strRelatorioTransacoes;
    private String strMarcara;
    private String strMensagemResultado;
    private String strTipoColeta;

    /**
     * The fourteen getters match, name for name, the fourteen arguments of
     * TefIT4RCallback.retornarDadosTransacao, which lists them in alphabetical order.
     */
    public String getAutorizacao() {
        return strAutorizacao;
    }

    public void setAutorizacao(String strAutorizacao) {
        this.strAutorizacao = strAutorizacao;
    }

    public String getNumeroCartao() {
        return strNumeroCartao;
    }

    public void setNumeroCartao(String strNumeroCartao) {
        this.strNumeroCartao = strNumeroCartao;
    }

    public void setMensagem(String strMensagem) {
        this.strMensagem = strMensagem;
    }

    public void setParcelas(String strParcelas) {
        this.strParcelas = strParcelas;
    }

    public String getNsu() {
        return strNsu;
    }

    public void setNsu(String strNsu) {
        this.strNsu = strNsu;
    }

    public String getNsuRede() {
        return strNsuRede;
    }

    public void setNsuRede(String strNsuRede) {
        this.strNsuRede = strNsuRede;
    }

    public String getRede() {
        return strRede;
    }

    public void setRede(String strRede) {
        this.strRede = strRede;
    }

    /**
     * The CNPJ is kept as given; punctuation is neither added nor removed.
     */
    public String getCnpjRede() {
        return strCnpjRede;
    }

    public void setCnpjRede(String strCnpjRede) {
        this.strCnpjRede = strCnpjRede;
    }

    public String getViaCliente() {
        return strViaCliente;
    }

    public void setViaCliente(String strViaCliente) {
        this.strViaCliente = strViaCliente;
    }

    public String getViaEstabelecimento() {
        return strViaEstabelecimento;
    }

    public void setViaEstabelecimento(String strViaEstabelecimento) {
        this.strViaEstabelecimento = strViaEstabelecimento;
    }

    public String getViaSMS() {
        return strViaSMS;
    }

    public void setViaSMS(String strViaSMS) {
        this.strViaSMS = strViaSMS;
    }

    /**
     * The date stays a string; no format is imposed or checked.
     */
    public String getData() {
        return strData;
    }

    public void setData(String strData) {
        this.strData = strData;
    }

    public void setPagamento(String strPagamento) {
        this.strPagamento = strPagamento;
    }

    public String getAdministradora() {
        return strAdministradora;
    }

    public void setAdministradora(String strAdministradora) {
        this.strAdministradora = strAdministradora;
    }

    public String getTipoCartao() {
        return strTipoCartao;
    }

    public void setTipoCartao(String strTipoCartao) {
        this.strTipoCartao = strTipoCartao;
    }

    /**
     * The expiry stays a string in whatever format it was set.
     */
    public String getVencimento() {
        return strVencimento;
    }

    public void setVencimento(String strVencimento) {
        this.strVencimento = strVencimento;
    }

    public String getValor() {
        return strValor;
    }

    public void setValor(String strValor) {
        this.strValor = strValor;
    }

    public void setRelatorioTransacoes(String strRelatorioTransacoes) {
        this.strRelatorioTransacoes = strRelatorioTransacoes;
    }

    public void setMarcara(String strMarcara) {
        this.strMarcara = strMarcara;
    }

    public void setMensagemResultado(String strMensagemResultado) {
        this.strMensagemResultado = strMensagemResultado;
    }

    public void setTipoColeta(String strTipoColeta) {
        this.strTipoColeta = strTipoColeta;
    }
}
