package br.com.tellevia.framework.mobile;

/**
 * Framework entry. The host says whether the SAT is emulated in memory (SatNativo, settings in
 * SAT_Framework_XML) or a device is driven (settings in SAT_Framework.xml).
 */
public class TelleviaMobile {

    private static boolean satNativo = false;

    public static boolean isSatNativo() {
        return satNativo;
    }

    public static void setSatNativo(boolean nativo) {
        satNativo = nativo;
    }
}
