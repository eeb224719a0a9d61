// Stand-in for the JavaPOS constants class of the H400's vendor stack (jpos.JPOSConst), which no
// registry serves: the device states PrinterH400 reads, with the numbers of javapos's JposConst.
package jpos;

public final class JPOSConst {

    public static final int JPOS_S_CLOSED = JposConst.JPOS_S_CLOSED;
    public static final int JPOS_S_ERROR = JposConst.JPOS_S_ERROR;

    private JPOSConst() {
    }
}
