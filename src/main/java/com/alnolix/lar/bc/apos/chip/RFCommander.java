/*
 * Drives the contactless reader through a single lazily created instance. powerOn starts a card
 * search and blocks the calling thread on a semaphore until the reader's callback either activates
 * the detected card or reports a failure, then returns the activation output. command and powerOff
 * follow the contact reader's pattern, and stop asks the reader to end a pending search. status is
 * written from the callback as well as from the calling thread.
 */
package com.alnolix.lar.bc.apos.chip;

import android.os.RemoteException;

import com.alnolix.lar.apos.DeviceHelper;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;

import java.util.Objects;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RFCommander extends ChipCommander{

    private static final Logger LOG = LoggerFactory.getLogger("RFCommander");

    private URFReader rf = DeviceHelper.me().getRFReader();

    private static RFCommander instance;

    static ChipCommander getInstance() {
        if ( Objects.isNull(instance) ) instance = new RFCommander();
        return instance;
    }

    @Override
    public byte[] powerOn() {

        final BytesValue output = new BytesValue();

        try {
            status = 0;
            // Starts with no permits, so the acquire below waits until one of the callbacks
            // releases it.
            final Semaphore wait = new Semaphore(0);

            rf.searchCard(new OnPassListener.Stub() {

                @Override
                public void onCardPass(int type) {
                    LOG.trace( "onCardPass(type = [{}])", Integer.toHexString(type) );
                    try {
                        // The card type reported by the search is passed straight to activate,
                        // whose result becomes status.
                        status = rf.activate(type, output);
                        LOG.trace("powerOn#rf.activate = {}", Integer.toHexString(status));
                    } catch (RemoteException e) {
                        LOG.error("powerOn#rf.activate(type, output) ", e);
                        status = 100;
                    } finally {
                        // Released in finally so the waiting thread wakes even when activate
                        // throws.
                        wait.release();
                    }
                }

                @Override
                public void onFail(int error) {
                    // The reader's error code is kept as status, and output is not filled.
                    status = error;
                    wait.release();
                }

            });

            wait.acquire();

        }  catch (RemoteException e) {
            LOG.error("powerOn#rf.searchCard(new OnPassListener.Stub() {...} ", e);
            status = 100;
            return null;
        } catch (InterruptedException e) {
            LOG.error("powerOn#wait.acquire ", e);
            status = 100;
            return null;
        }
        return output.getData();
    }

    @Override
    public void powerOff() {
        try {
            status = 0;
            // The outcome of halt is not checked, so only a RemoteException moves status away from
            // 0.
            rf.halt();
        } catch (RemoteException e) {
            LOG.error("powerOff#rf.halt()", e);
            status = 100;
        }
    }

    @Override
    public byte[] command(byte[] command) {
        ApduResponse response;
        try {
            status = 0;
            response = rf.exchangeApdu( command);
        } catch (RemoteException e) {
            LOG.error("command#rf.exchangeApdu(command) ", e);
            status = 100;
            return null;
        }
        return build(response);
    }

    @Override
    public void stop() {
        try {
            rf.stopSearch();
        } catch (RemoteException e) {
            LOG.error("stop#rf.stopSearch() ", e);
            status = 100;
        }
    }

}
