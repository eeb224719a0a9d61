package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Persistencia;

/** The NFS-e opening (the service taker): line NS0. */
public class AberturaNfse extends Persistencia {

	@Override
	protected String fnChaveLinha(Context context) {
		return "NS0";
	}
}
