package br.com.tellevia.framework.mobile.gne.sat.xml;

/**
 * Shared SAT config objects: 0 CONFIGURACAO, 1 IDENTIFICACAO_CFE, 2 EMIT, 3 PROD, 4 ISSQN,
 * 5 Xml_ElementosAux. Any other index gives null.
 */
public class Objetos {

    private static final Object[] objetos = {new CONFIGURACAO(), new IDENTIFICACAO_CFE(), new EMIT(),
            new PROD(), new ISSQN(), new Xml_ElementosAux()};

    public static Object getInstance(int indice) {
        return (indice >= 0 && indice < objetos.length) ? objetos[indice] : null;
    }
}
