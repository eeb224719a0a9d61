package br.com.tellevia.framework.mobile.gne.nfse.xml;

/**
 * The NFS-e objects shared by index: 2 the send XML (Xml_ElementosEnvioNFSe), 5 the config file
 * (Op_XmlAuxiliar, which keeps the config groups itself).
 */
public class Objetos {

	private static final Object[] objetos = new Object[6];

	static {
		objetos[2] = new Xml_ElementosEnvioNFSe();
		objetos[5] = new Op_XmlAuxiliar();
	}

	public static Object getInstance(int indice) {
		return objetos[indice];
	}

	/** Replaces the send XML with an empty one for the next document. */
	public static void renovarGsDanfe() {
		objetos[2] = new Xml_ElementosEnvioNFSe();
	}
}
