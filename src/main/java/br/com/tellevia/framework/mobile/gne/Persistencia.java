package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * One step of a document kept line by line in Persistencia.txt. processar checks the values and
 * appends the step's line: its key (fnChaveLinha), D_ASTERISCO, then tag#valor| for each value.
 */
public abstract class Persistencia extends PersistenciaAuxiliar {

	/** The key that starts this step's line, e.g. NS0 for an NFS-e opening. */
	protected abstract String fnChaveLinha(Context context);

	/**
	 * nameTag, valores, maxOcorrencia and maxCaracteres are parallel. A value may hold up to
	 * maxOcorrencia occurrences separated by D_PIPE, each written as its own tag#valor entry and
	 * none longer than maxCaracteres; otherwise -99 and nothing is written. secao is the step's
	 * section (1 opening, 2 sale, 3 closing), which its key already tells.
	 */
	public int processar(String[] nameTag, String[] valores, int secao, int[] maxOcorrencia,
			int[] maxCaracteres, Context context) {
		StringBuilder conteudo = new StringBuilder();
		for (int i = 0; i < nameTag.length; i++) {
			String[] ocorrencias = valores[i].split("\\" + D_PIPE, -1);
			if (ocorrencias.length > maxOcorrencia[i])
				throw new TelleviaException(-99, "Tag " + nameTag[i] + " aceita ate " + maxOcorrencia[i]
						+ " ocorrencia(s)");
			for (String valor : ocorrencias) {
				if (valor.length() > maxCaracteres[i])
					throw new TelleviaException(-99, "Tag " + nameTag[i] + " aceita ate " + maxCaracteres[i]
							+ " caracteres");
				conteudo.append(nameTag[i]).append(D_CERQUILHA).append(valor).append(D_PIPE);
			}
		}
		String chave = fnChaveLinha(context);
		hmPersistencia.put(chave, conteudo.toString());
		gerarArquivo(chave + D_ASTERISCO + conteudo, "Persistencia.txt", context);
		return 1;
	}
}
