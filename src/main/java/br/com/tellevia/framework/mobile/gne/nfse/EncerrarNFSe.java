/*
 * Names the persistence line of the NFS-e closing: the fixed key NS2, whatever the context.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Persistencia;

/** The NFS-e closing: line NS2. */
public class EncerrarNFSe extends Persistencia {

	@Override
	protected String fnChaveLinha(Context context) {
		return "NS2";
	}
}
