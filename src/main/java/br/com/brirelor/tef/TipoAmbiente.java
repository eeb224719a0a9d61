/*
 * Selects the homologation environment or the production one.
 */
package br.com.brirelor.tef;

public enum TipoAmbiente {
    HOMOLOGACAO,
    PRODUCAO
}
