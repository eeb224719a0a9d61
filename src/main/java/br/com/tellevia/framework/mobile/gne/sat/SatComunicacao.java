package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

/**
 * Transport to a SAT device: open the link, write a request, read the reply.
 */
public interface SatComunicacao {

    void open(Context context);

    void write(byte[] data);

    /** The reply, waiting up to 5 s in slicingFactor slices; empty on timeout. */
    byte[] read(int slicingFactor);
}
