package br.com.tellevia.framework.mobile.camera;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;

/**
 * The scanner's settings; each is set by its field name in upper case in "@SCAN(NOME=valor;...)".
 */
public class TelleviaConfigScanner extends ZXingLibConfig {

	/** true: failures throw; false: the calls answer -1 (or null). */
	public boolean trataExcecao = false;
	/** Raw sound resource played after a read; 0 is silent. */
	public int idBeepCode = 0;
	/** BarcodeFormat names separated by ',' (SCAN_FORMATS); null reads every format. */
	public String tipoCodigo = null;

	public void defineConfiguracao(String nome, String valor) {
		if (nome.equals("TRATAEXCECAO")) {
			trataExcecao = Boolean.parseBoolean(valor);
		} else if (nome.equals("IDBEEPCODE")) {
			idBeepCode = Integer.parseInt(valor);
		} else if (nome.equals("TIPOCODIGO")) {
			tipoCodigo = valor;
		} else if (nome.equals("COPYTOCLIPBOARD")) {
			copyToClipboard = Boolean.parseBoolean(valor);
		} else if (nome.equals("PLAYBEEPONDECODED")) {
			playBeepOnDecoded = Boolean.parseBoolean(valor);
		} else if (nome.equals("VIBRATEONDECODED")) {
			vibrateOnDecoded = Boolean.parseBoolean(valor);
		} else {
			throw new TelleviaScanException("Parametro desconhecido no identificador @SCAN: " + nome);
		}
	}
}
