/*
 * Declares the callbacks a host app implements so that callers can beep, show errors, messages, QR
 * codes and terminal text, ask for confirmation, let the user pick options, and collect numbers,
 * masked input, dates, amounts, strings, card data and security codes. Abstract methods must be
 * implemented. The default methods let an implementer skip the consumer display, the QR display,
 * transaction info and every "Identificado" variant, which then do nothing or return null, "" or
 * false.
 */
package com.belrelia.dtefmobile;

public interface CDTEFMobilePromptX {
	public void beep();
	
	public void displayErro(String erro);
	
	/**
	 * Default is a no-op, so an implementer that does not override it shows nothing for the given
	 * address, title and message.
	 */
	default public void displayQRCode(String txtEndereco, String titulo, String mensagem) {}
	
	public void displayTerminal(String info);
	
	default public void displayConsumidor(String info) {}
	
	public void limpaDisplayTerminal();
	
	public void mensagem(String mensagem);
	
	public void mensagemAlerta(String mensagem);
	
	/**
	 * Returns the implementer's own int answer rather than a CRetorno, unlike the selection and
	 * entry methods below.
	 */
	public int solicitaConfirmacao(String mensagem);
	
	public CRetorno selecionaOpcao(String titulo, String tabela, int posA);
	
	public CRetorno selecionaOpcaoEx(String titulo, String tabela, int posA, String entrada);
	
	public CRetorno entraNumero(String titulo, String showZero, String showEscape, String mask, int qtdMask, int minNum, int maxNum);

	/**
	 * Each "Identificado" default returns null, so a caller must handle null when the implementer
	 * has not overridden it; idMetodoPagamento is only passed through to the implementation.
	 */
	default CRetorno entraNumeroIdentificado(int idMetodoPagamento, String titulo, String showZero, String showEscape, String mask, int qtdMask, int minNum, int maxNum) {return null;}
	
	/**
	 * Default returns an empty string rather than null.
	 */
	default String entraDados(int idMetodoPagamento){ return ""; }
	
	/**
	 * Default ignores both the sequence number and the file name.
	 */
	default public void setaInfoTransacaoCorrente(int seq,String nomeArquivoInfoEntrada){};
	
	public CRetorno entraMascara(boolean bMons, int c, int minNum, int maxNum, boolean bMask, String titulo, String msg, String valorDefault, boolean bCofirm);

	default CRetorno entraMascaraIdentificado(int idMetodoPagamento, boolean bMons, int c, int minNum, int maxNum, boolean bMask, String tag, String mask, String valorDefault, boolean bCofirm) {return null;}
	
	public CRetorno entraData(String titulo, String valorDefault);
	
	default CRetorno entraDataIdentificado(int idMetodoPagamento, String titulo, String valorDefault) {return null;}
	
	public CRetorno entraValor(String titulo, String func, String formato, String min);
	
	public CRetorno entraValorEx(String titulo, String func, String formato, String min, String max);
	
	default public CRetorno entraValorExIdentificado(int idMetodoPagamento, String titulo, String func, String formato, String min, String max) {return null;}
	
	default public CRetorno entraValorIdentificado(int idMetodoPagamento, String titulo, String func, String formato, String min) {return null;}
	
	public CRetorno entraDataValidade(String titulo, String valorDefault);
	
	public CRetorno entraString(String tag, int maxLen, String tipo, int confirma, int minLen, int hideInput);
	
	default CRetorno entraStringIdentificado(int idMetodoPagamento, String tag, int maxLen, String tipo, int confirma, int minLen, int hideInput) {return null;}
	
	public CRetorno entraCartao(String tag, String valorPadrao);
	
	public CRetorno entraCartao(String tag, String valorPadrao, int obrigatorio, int confirma);
	
	public CRetorno entraCodigoSeguranca(String string, String strRefer, int bSolSeg);
	
	public int operacaoCancelada();
	
	public int setaOperacaoCancelada(boolean bStatus);
	
	/**
	 * Default reports false unless an implementer overrides it.
	 */
	default public boolean initRenvaFenService() {
		return false;
	}
}
