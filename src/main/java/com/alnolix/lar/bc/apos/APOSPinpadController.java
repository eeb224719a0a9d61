/*
 * Drives a remote PIN pad service to open a mapped key slot, encrypt data, run online and offline
 * PIN entry, verify offline PINs and report key serial and check values. init must succeed before
 * any other call that touches the pinpad, since it opens the device and fixes the key index and
 * operating mode that encrypt, ksn, kcv and PIN entry rely on. enableSecure swaps the shared
 * SecureMode that every value passes through before encryption. PinFacade relays device PIN events
 * to the caller's listener, fills the caller's result fields on confirm and aborts the controller
 * on errors.
 */
package com.alnolix.lar.bc.apos;

import android.os.Bundle;
import android.os.RemoteException;

import com.alnolix.lar.apos.DeviceHelper;
import com.alnolix.lar.apos.USDKDescriber;
import com.alnolix.lar.apos.sal.KeyMapper;
import com.alnolix.lar.apos.sal.MKSKSecure;
import com.alnolix.lar.apos.sal.RSASecure;
import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadCallbacks;
import com.alnolix.lar.bc.common.Abortable;
import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.format.body.bc.DataHex;
import com.alnolix.lar.larlib.format.body.bc.DataNumber;
import com.alnolix.lar.larlib.secure.SecureMode;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.emv.CAPublicKey;
import com.usdk.apiservice.aidl.emv.OfflinePinVerifyResult;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.OfflinePinVerify;
import com.usdk.apiservice.aidl.pinpad.OnPinEntryListener;
import com.usdk.apiservice.aidl.pinpad.PinPublicKey;
import com.usdk.apiservice.aidl.pinpad.PinVerifyResult;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstraction of the Pinpad interface as understood inside this package.
 */
class APOSPinpadController implements Abortable {
	private static final Logger LOG = LoggerFactory.getLogger(APOSPinpadController.class);

	/**
	 * Seconds-style value sent as "param" in every PIN entry bundle.
	 */
	private static final int TIMEOUT = 60;

	private final Pinpad owner;
	private final KeyMapper mKeyMapper;

	private PinpadCallbacks mCallbacks;

	private UPinpad pinpad = null;
	private final Map<String, Object> mProperties;
	private boolean reactionMode;
	private Bundle pinEntryExtraConfig;

	private final Random rand;

	/**
	 * Device key slot used by encrypt, ksn, kcv and online PIN entry; set by init and replaced by
	 * the working key slot when one is loaded.
	 */
	private int index;

	/**
	 * Last om passed to init, stored even when init fails; 2 and 3 select the DUKPT paths in
	 * encrypt and ksn, 0 and 1 the kcv path.
	 */
	private int mode;

	/**
	 * Every value given to encrypt is passed through this first; enableSecure replaces it only on
	 * success.
	 */
	private SecureMode secure = SecureMode.NOTHING;

	/**
	 * Builds the controller and fills missing "region" and "kap" entries of the given
	 * configuration map in place from the first KAP the device reports. With no KAPs, or on a
	 * RemoteException, the map is left unchanged but the object is still usable.
	 */
	APOSPinpadController (Pinpad owner, Map<String, Object> configuration, KeyMapper keyMapper, PinpadCallbacks pinpadCallbacks) {
		mCallbacks = pinpadCallbacks;
		mProperties = configuration;
		mKeyMapper = keyMapper;
		this.owner = owner;

		rand = new SecureRandom();

		try {
			List<KAPId> kaps = DeviceHelper.me().getDeviceManager().getAppKapIdList();
			if ( kaps.size() <= 0 ) {
				LOG.warn("No KAPs available");
				return;
			}
			LOG.trace("KAPs available: {}",kaps);

			KAPId kap = kaps.get(0);

			if ( !configuration.containsKey("region") ) {
				LOG.trace("Property {} not present, setting default to {}","region",kap.getRegionId());
				configuration.put("region", kap.getRegionId());
			}

			if ( !configuration.containsKey("kap") ) {
				LOG.trace("Property {} not present, setting default to {}","kap",kap.getKapNum());
				configuration.put("kap", kap.getKapNum());
			}
		} catch (RemoteException e) {
			LOG.error("APOSPinpadController: ", e);
		}
	}

	// --- Auxiliary ---

	private static byte[] sequenceNumber() {
		// Pattern S prints milliseconds with one to three digits, so the result is 9 to 11 bytes;
		// enableSecure copies only the first 9 (ddMMyyyy plus the leading millisecond digit).
		SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyS", Locale.US);
		return s.format(new Date()).getBytes();
	}


	// --- Setup ---

	private static byte[] range(int lower, int upper, boolean bypass) {
		// Builds the allowed PIN lengths list; for lower 4, upper 12 and bypass true the array has
		// 10 bytes: 0 (empty PIN allowed) followed by 4 through 12.
		byte[] pinLimits = new byte[upper-lower+1+(bypass?1:0)];

		int idx = 0;
		if ( bypass ) {
			pinLimits[idx++] = 0;
		}

		for ( int i=lower ; i<=upper ; i++ ) {
			pinLimits[idx++] = (byte) i;
		}

		return pinLimits;
	}


	// --- Implementation ---

	int init(int engine, int key, int om, byte[] wookingKey) {
		// Set before any check, so mode keeps om even when init returns an error.
		mode = om;
		LOG.debug("Asking for key [{} {} {}]", key, engine, om);

		// Modes 0 and 2 are rejected with 42, so only om 1 can reach the working key step below.
		switch ( om ) {
		case 0:
		case 2:
			LOG.trace("DES is not supported");
			return 42;

		default:
			break;
		}

		// A pinpad left open from an earlier init is closed first; a failed close aborts with 16.
		if ( pinpad != null ) {
			LOG.info("init: pinpad is not null");
			try {
				boolean closed = pinpad.close();
				LOG.debug("closing previous pinpad {}", closed);
			} catch (RemoteException e) {
				LOG.error("init (close): ", e);
				return 16;
			}
		}

		pinpad = mKeyMapper.pinpad(key,engine,om);
		if ( pinpad == null) {
			LOG.info("init: pinpad is null");
			LOG.error("Key [{} {} {}] does not exists in KeyMapper", key, (engine == 1 ? "DADOS" : "PIN"), (om == 1 ? "MKSK 3DES" : "DUKPT 3DES"));
			return 42;
		}
		LOG.info("init: pinpad is not null");

		try {
			LOG.debug("open pinpad {}", pinpad.open());
		} catch (RemoteException e) {
			LOG.error("init (open): ", e);
			return 16;
		}

		try {
			// Local IntValue shadowing the mode field; a result other than 1 is only logged and
			// init continues.
			IntValue mode = new IntValue(-1);
			LOG.debug("pinpad.getKapMode = {}", pinpad.getKapMode(mode));
			if ( mode.getData() != 1 ) {
				LOG.error("pinpad is not in WorkMode, mode is {}", mode.getData());
			}
		} catch (RemoteException e) {
			LOG.error("pinpad.getKapMode: ", e);
			return 16;
		}

		index = mKeyMapper.key(key,engine,om);
		try {
			// Fails with 42 when the mapper has no slot (-1) or the device reports the slot as
			// empty.
			if ( index == -1 || !pinpad.isKeyExist(index) ) {
				LOG.error("init: key {} does *not* exists in Secure Area", index);
				return 42;
			}

			if ( om != 0 && om != 1 ) {
				return 0;
			}

			// Working key type is 2 for engine 0 and 4 for any other engine.
			int workingKeyType = 2;
			if ( engine != 0 ) {
				workingKeyType = 4;
			}

			if ( wookingKey != null ) {
				// A working key must be exactly 16 bytes, otherwise 11 is returned and nothing is
				// loaded.
				if ( wookingKey.length != 16 ) {
					LOG.error("init (mksk wm): working key with wrong size");
					return 11;
				}

				if ( !pinpad.loadEncKey(workingKeyType,index,mKeyMapper.workingKey(engine),wookingKey,null) ) {
					LOG.error("init: problem loading key. Err: {}",pinpad.getLastError());
					return 42;
				}

				// From here on encrypt and PIN entry use the freshly loaded working key slot
				// instead of the master key slot.
				index = mKeyMapper.workingKey(engine);
			}

		} catch (RemoteException e) {
			LOG.error("init: ", e);
			return 16;
		}

		return 0;
	}

	/**
	 * keyType 0 sends flag 0 to the device, any other value sends 1; the data is first run through
	 * the current SecureMode. Returns null after logging the device error when encryption fails.
	 */
	byte[] encrypt(byte[] value, int keyType) throws RemoteException {

		int arpcFlag;
		if ( keyType == 0) {
			arpcFlag = 0;
		} else {
			arpcFlag = 1;
		}

		pinpad.setKeyAlgorithm('T');

		byte[] enc = secure(value);

		byte[] encrypted;
		switch ( mode ) {
		case 2:
		case 3:
			// DUKPT modes advance the key serial number before each encryption so every call uses
			// a new derived key.
			pinpad.increaseDukptKsn(index);
			encrypted = pinpad.encryptMagTrack(arpcFlag, index, enc);
			break;
			
		default:
			DESMode desMode = new DESMode((byte)0,(byte)arpcFlag);
			encrypted = pinpad.calculateDes(index, desMode, null, enc);
			break;
		}

		if ( encrypted == null ) {
			LOG.error("encrypt err {}", pinpad.getLastError());
		}

		return encrypted;
	}

	int enableSecure(int engine, int om, byte[] clientWorkingKey) {
		// Reuses init with 2 as its engine argument; MKSKSecure is installed only when init
		// returns 0, otherwise the previous SecureMode stays.
		int ret = init(2,engine,om,clientWorkingKey);

		if ( ret == 0 ) {
			LOG.info("Changed to Secure Mode");
			secure = MKSKSecure.build(pinpad);
		}

		return ret;
	}

	/**
	 * Generates a random 16-byte working key, wraps it with the given RSA public key and installs
	 * RSASecure on it. Returns the RSA block, or null if any step throws, leaving the SecureMode
	 * unchanged.
	 */
	byte[] enableSecure(byte[] modulus, byte[] exponent) {
		byte[] wk = new byte[16];
		byte[] encFirstHalf;

		try {
			// Block layout: bytes 0-1 tag, 2-10 sequence, 11-42 working key as 32 hex characters,
			// 43-126 zero, 127 control byte; raw RSA with NoPadding needs the block to fit the
			// modulus, so a modulus shorter than 128 bytes makes doFinal throw.
			byte[] source = new byte[128];

			rand.nextBytes(wk);

			//  1) tag
			source[0] = 'T';
			source[1] = '1';

			//  2) sequencia
			int idx = 2;
			byte[] sequencia = sequenceNumber();
			System.arraycopy(sequencia, 0, source, idx, 9);
			idx += 9;

			//  3) workingkey
			byte[] hexstr = BytesUtil.bytes2HexString(wk).getBytes();
			System.arraycopy(hexstr, 0, source, idx, 32);

			//  4) controle
			source[127] = 'X';


			KeyFactory factory = KeyFactory.getInstance("RSA");
			Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent))));
			encFirstHalf = c.doFinal(source);
		}
		catch (Exception e) {
			LOG.error("enableSecure (encrypting wkpan): ", e);
			return null;
		}

		LOG.info("Changed to Secure Mode");
		secure = RSASecure.build(wk);

		return encFirstHalf;
	}

	// --- Secure ---

	byte[] secure(byte[] value) {
		return secure.protect(value);
	}

	String secure(String value, boolean extendToMaximum) {
		return secure.protect(value, extendToMaximum);
	}

	// --- Key Derivation ---

	byte[] ksn() throws RemoteException {
		// Outside DUKPT modes 2 and 3 this returns 10 zero bytes rather than asking the device.
		byte[] ksn = new byte[10];;

		switch ( mode ) {
		case 2:
		case 3:
			ksn = pinpad.getDukptCurKsn(index);
			break;
		}

		return ksn;
	}

	byte[] kcv() throws RemoteException {
		// Outside modes 0 and 1 this returns 10 zero bytes rather than asking the device.
		byte[] kvv = new byte[10];;

		switch ( mode ) {
		case 0:
		case 1:
			kvv = pinpad.calcKCV(index);
			break;
		}

		return kvv;
	}

	// --- PIN Entry ---

	void online(int from, int to, PinFacade listener, String pan, boolean bypass) throws RemoteException {
		// The PAN block must be 16 hex digits: longer PANs keep their last 16, shorter ones are
		// left-padded with zeros, e.g. "1234567890123" becomes "0001234567890123", which packs
		// into 8 bytes.
		if ( pan.length() > 16 ) {
			pan = pan.substring(pan.length()-16,pan.length());
		} else
		if ( pan.length() < 16 ) {
			pan = String.format(Locale.US, "%16s", pan).replace(' ', '0');
		}

		Bundle b = new Bundle();

		// When visual-impaired parameters were set, they are pushed to the device before each
		// entry and the bundle carries the reaction mode flag.
		if ( reactionMode ) {
			this.setPinEntryExtraConfig();
			b.putInt("reactionMode",0x80000000);
		}

		b.putBoolean("isOnline",true);
		b.putByteArray("panBlock",BytesUtil.hexString2Bytes(pan));
		b.putInt("param",TIMEOUT);
		b.putByteArray("pinLimit",range(from,to,bypass));

		LOG.info("startPinEntry({})", b.toString());

		pinpad.startPinEntry(index,b,listener);
	}

	void online(int from, int to, PinFacade listener, String pan) throws RemoteException {
		// Bypass comes from the owner's "bypass-allowed" property, default false.
		boolean bypass = owner.getPropertiesBoolean("bypass-allowed",false);

		online(from,to,listener,pan,bypass);
	}

	void online(PinFacade listener, String pan) throws RemoteException {
		// Default PIN length range is 4 to 12 digits.
		online(4,12,listener,pan);
	}

	/**
	 * Same bundle as online entry but with no PAN block and the fixed 4 to 12 range; the key index
	 * is not used.
	 */
	void offline(PinFacade listener) throws RemoteException {
		boolean bypass = owner.getPropertiesBoolean("bypass-allowed",false);
		Bundle b = new Bundle();

		if ( reactionMode ) {
			this.setPinEntryExtraConfig();
			b.putInt("reactionMode",0x80000000);
		}

		b.putInt("param",TIMEOUT);
		b.putByteArray("pinLimit",range(4,12,bypass));

		LOG.info("startOfflinePinEntry({})", b.toString());

		pinpad.startOfflinePinEntry(b,listener);
	}

	boolean verify(int mode, byte[] keyDataList, CAPublicKey publicKey, OfflinePinVerifyResult ret) throws RemoteException {
		PinPublicKey key = new PinPublicKey();

		// mode 1 needs the card's public key, every other mode is sent as 0
		if ( mode == 1 ) {
			key.setRid(publicKey.getRid());
			key.setExp(publicKey.getExp());
			key.setExpiredDate(publicKey.getExpDate());
			key.setHash(publicKey.getHash());
			key.setHasHash(publicKey.getHashFlag());
			key.setIndex(publicKey.getIndex());
			key.setMod(publicKey.getMod());
		} else {
			mode = 0;
		}

		OfflinePinVerify offDesc = new OfflinePinVerify((byte)mode,0,(byte)0,keyDataList);
		PinVerifyResult pinResult = new PinVerifyResult();
		boolean retVerify = pinpad.verifyOfflinePin(offDesc,key,pinResult);

		LOG.trace("verifyOfflinePin: {}, {}",retVerify,USDKDescriber.describeObject(pinResult));

		// Only the device's APDU result decides the outcome; SW1 and SW2 are copied to the caller
		// regardless.
		int sw = pinResult.getAPDURet();

		ret.setSW(pinResult.getSW1(),pinResult.getSW2());

		switch ( sw ) {
		// 0xE6 and 0xE7 (signed byte) are reported as result 0
		case 0xFFFFFFE6:
		case 0xFFFFFFE7:
			ret.setResult(0);
			break;

		default:
			ret.setResult(sw);
			break;
		}

		// True only for 0, so the 0xE6 and 0xE7 cases report result 0 yet still return false.
		return sw == 0;
	}

	// --- Abort ---

	@Override
	public boolean abort() {
		// Cancels any running entry, closes the device and clears the reference, so a later init
		// opens a fresh pinpad; returns false when nothing was open or a remote call failed.
		if ( pinpad != null ) {
			LOG.info("abort: pinpad is not null");

			try {
				pinpad.cancelPinEntry(1);
				pinpad.close();
				pinpad = null;
				LOG.info("abort: pinpad is null");
				return true;
			} catch (RemoteException e) {
				LOG.error("stop: ", e);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Sends the stored visual-impaired bundle to the device; does nothing when either the pinpad
	 * or the bundle is null, and only logs the outcome.
	 */
	public void setPinEntryExtraConfig() {
		LOG.info("setPinEntryExtraConfig: pinEntryExtraConfig={}",pinEntryExtraConfig);

		boolean ret = false;
		if(pinpad == null) {
			LOG.info("setPinEntryExtraConfig: pinpad is null");
		} else {
			try {
				if(pinEntryExtraConfig != null) {
					ret = pinpad.setPinEntryExtraConfig(pinEntryExtraConfig);
				}
			} catch (RemoteException e) {
				ret = false;
				LOG.error("setPinEntryExtraConfig: RemoteException", e);
			}
		}
		LOG.info("setPinEntryExtraConfig: success={}",ret);
	}

	/**
	 * A non-null bundle turns reaction mode on for later online and offline entries; null turns it
	 * off.
	 */
	public void setVisualImpairedParameters(Bundle bundle) {
		LOG.info("setVisualImpairedParameters: bundle={}",bundle);
		if(bundle == null) {
			reactionMode=false;
		} else {
			reactionMode=true;
		}
		pinEntryExtraConfig=bundle;
		LOG.info("setVisualImpairedParameters: reactionMode={}",reactionMode);
	}

	// --- PIN Entry Relay ---

	static class PinFacade extends OnPinEntryListener.Stub {
		private final APOSPinpadController controller;

		private final OnPinEntryListener listener;

		private final String message;
		private final long amount;

		private final DataNumber presence;
		private final DataHex pin;
		private final DataHex ksn;

		public PinFacade(APOSPinpadController controller, String message, long amount, DataHex pin, DataHex ksn, OnPinEntryListener listener) {
			this(controller,message,amount,null,pin,ksn,listener);
		}

		public PinFacade(APOSPinpadController controller, long amount, DataNumber presence, DataHex pin, DataHex ksn, OnPinEntryListener listener) {
			this(controller,null,amount,presence,pin,ksn,listener);
		}

		public PinFacade(APOSPinpadController controller, long amount, DataNumber presence, OnPinEntryListener listener) {
			this(controller,null,amount,presence,null,null,listener);
		}

		public PinFacade(APOSPinpadController controller, String message, long amount, DataNumber presence, DataHex pin, DataHex ksn, OnPinEntryListener listener) {
			this.controller = controller;
			this.listener = listener;

			this.message = message;
			this.amount = amount;

			this.presence = presence;
			this.pin = pin;
			this.ksn = ksn;

			// The prompt is shown as soon as the facade is built, with zero digits entered.
			controller.mCallbacks.onShowMessage(15, null);
			controller.mCallbacks.onShowPinEntry(message, amount, 0);
		}

		@Override
		public void onInput(int len, int key) {
			// A non-zero status from the prompt callback turns a keypress into an error for the
			// listener and aborts the controller.
			int status = controller.mCallbacks.onShowPinEntry(message, amount, len);

			if ( status == 0 ) {
				try {
					listener.onInput(len,key);
				} catch (RemoteException e) {
					LOG.error("onlinePin#onInput", e);
				}
			}
			else {
				try {
					listener.onError(status);
				} catch (RemoteException e) {
					LOG.error("onlinePin#onInput", e);
				}

				controller.abort();
			}
		}

		@Override
		public void onError(int err) {
			// Device error 65281 maps to 12, 38 to 44 and any other code to 40; the controller is
			// aborted afterwards in every case.
			int status = 40;

			switch (err) {
			case 65281:
				status = 12;
				break;

			case 38:
				status = 44;
				break;
			}

			try {
				listener.onError(status);
			} catch (RemoteException e) {
				LOG.error("onlinePin#onError", e);
			}

			controller.abort();
		}

		@Override
		public void onConfirm(byte[] encPin, boolean isNonePin) {
			String pinblock;
			if (encPin == null) {
				pinblock = "";
			}
			else {
				pinblock = BytesUtil.bytes2HexString(encPin);
			}

			// Presence is set to "0" when the cardholder bypassed PIN entry and "1" otherwise.
			if ( presence != null ) {
				if ( isNonePin ) {
					presence.overrideBytes(BytesUtil.toBytes("0"));
				} else {
					presence.overrideBytes(BytesUtil.toBytes("1"));
				}
			}

			// PIN block and KSN are only filled when a PIN was actually entered; the KSN is read
			// from the controller at confirm time.
			if ( !isNonePin ){
				if (pin != null) {
					pin.overrideBytes(BytesUtil.toBytes(pinblock));
				}

				if (ksn != null) {
					try {
						ksn.putString(BytesUtil.bytes2HexString(controller.ksn()));
					} catch (RemoteException e) {
						LOG.error("onlinePin#onConfirm: ",e);
					}
				}
			}

			try {
				listener.onConfirm(encPin, isNonePin);
			} catch (RemoteException e) {
				LOG.error("onlinePin#onConfirm: ",e);
			}
		}

		@Override
		public void onCancel() {
			// Cancel is forwarded only; unlike errors it does not abort the controller.
			try {
				listener.onCancel();
			} catch (RemoteException e) {
				LOG.error("onlinePin#onCancel");
			}
		}
	}
}
