package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Persistencia;

import java.util.ArrayList;

/** One service sold: line NS1 followed by its item number, one more than the services already kept. */
public class VendeServNFSe extends Persistencia {

	@Override
	protected String fnChaveLinha(Context context) {
		ArrayList<String> linhas = new ArrayList<String>();
		lerPersistenciaPorLinha(linhas, context);
		int item = 1;
		for (String linha : linhas)
			if (linha.startsWith("NS1"))
				item++;
		return "NS1" + item;
	}
}
