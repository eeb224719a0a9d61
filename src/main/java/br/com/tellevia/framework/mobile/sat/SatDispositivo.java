package br.com.tellevia.framework.mobile.sat;

/**
 * Handle of a SAT device behind the native sale. SatNativo builds the CF-e itself and keeps none
 * (its SAT field stays null), so nothing is held here.
 */
public class SatDispositivo {
}
