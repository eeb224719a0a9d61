/*
 * Wraps an Android Context to keep key/value settings in the app's default SharedPreferences and
 * to read, append, delete, size and save files inside the app's private files directory. The
 * preferences handle is a static field filled by the constructor, so a CConfig must be constructed
 * before any instance reads or writes settings, and all instances share the handle assigned last.
 * Each file helper resolves the name against getFilesDir and logs the path. On failure it logs and
 * returns false, "" or 0 instead of throwing.
 */
package com.belrelia.dtefmobile.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class CConfig extends ContextWrapper{

	/**
	 * Static and shared: each constructor call replaces it, and the put, clear and getBoolean
	 * methods dereference it without a null check.
	 */
	static SharedPreferences spConfig;
	public static final String TAG = "CConfig";
	public static final String COUNT_PRINT_LINES = "COUNT_PRINT_LINES";

	public CConfig(Context base) {
		super(base);

		spConfig = PreferenceManager.getDefaultSharedPreferences(this);
		context = base;
	}

	Context context;

	/**
	 * Read string in config file
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getString(String key, String defaultValue) {
		// Falls back to "" rather than defaultValue when no CConfig has been constructed yet.
		if(null != spConfig) {
			return spConfig.getString(key, defaultValue);
		}else {
			return "";
		}
	}

	/**
	 * Read string in config file
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		if(null != spConfig) {
			return spConfig.getString(key, "");
		}else {
			return "";
		}
	}

	/**
	 * Save string in config file
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		SharedPreferences.Editor lsConfig = spConfig.edit();
		lsConfig.putString(key, value);
		lsConfig.apply();
	}


	/**
	 * Remove entries from config; nTipo 1 removes every key containing the given text
	 * @param key
	 * @param nTipo
	 */
	public void clearString(String key, int nTipo) {
		SharedPreferences.Editor lsConfig = spConfig.edit();
		// Type 0 and any type other than 1 both remove only the exact key.
		if(0==nTipo) {
			lsConfig.remove(key);
			lsConfig.apply();
		} else if(1 == nTipo) {
			try {
				Map<String,?> keys = spConfig.getAll();

				for (Map.Entry<String, ?> entry : keys.entrySet()) {
					if(null != entry) {
						if(entry.getKey().contains(key)) {
							lsConfig.remove(entry.getKey());
							lsConfig.apply();
						}
					}
				}
			} catch (Exception e) {
				// A failure while scanning is only printed, and removals applied before it stay
				// applied.
				e.printStackTrace();
			}
		} else {
			lsConfig.remove(key);
			lsConfig.apply();
		}
	}


	public Boolean getBoolean(String key, Boolean defaultValue) {
		return spConfig.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, Boolean value) {
		SharedPreferences.Editor lsConfig = spConfig.edit();
		lsConfig.putBoolean(key, value);
		lsConfig.apply();
	}

	/**
	 * Write String on file
	 * @param value
	 */
	public boolean writeFile(String strFile, String value) {
		File fileTemp = new File(context.getFilesDir(), strFile);
		Log.d(TAG, fileTemp.getAbsolutePath());
		Log.d(TAG, strFile);
		Log.d(TAG, value);

		FileOutputStream output;
		try {
			// Opens in append mode, so repeated calls add to the end of the file instead of
			// replacing it; the text is encoded with the platform default charset.
			output = new FileOutputStream(fileTemp, true);
			output.write(value.getBytes());
			output.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
			return false;
		}
	}

	/**
	 * Read String on file
	 * @param strFile
	 * @return
	 */
	public String readFile(String strFile) {
		File fileTemp = new File(context.getFilesDir(), strFile);
		Log.d(TAG, fileTemp.getAbsolutePath());

		String line = "";

		FileInputStream is =  null;
		try {
			is = new FileInputStream(fileTemp);
			// The buffer is sized from the file length and filled by one read call, then decoded
			// with the default charset; a missing or unreadable file yields "".
			byte[] data = new byte[(int) fileTemp.length()];
			int nRead = is.read(data);

			line = new String(data);
			Log.d(TAG, "" + nRead);

		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found" + e);
			return "";
		} catch (IOException e) {
			Log.e(TAG, "Exception while reading file " + e);
			return "";
		}
		finally {
			if(null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing stream: " + e);
				}
			}
		}
		return line;
	}

	/**
	 * Read file in byte array
	 * @param strFile
	 * @param baData
	 * @return
	 */
	public int readFileAByte(String strFile, byte[] baData) {
		File fileEssencial = new File(context.getFilesDir(), strFile);
		Log.d(TAG, fileEssencial.getAbsolutePath());

		int nRead = 0;

		FileInputStream is =  null;
		try {
			is = new FileInputStream(fileEssencial);

			// Reads at most baData.length bytes in one call. For an empty file and a non-empty
			// buffer, read returns -1, which is passed back to the caller, while a missing file
			// returns 0.
			nRead = is.read(baData);
			Log.d(TAG, "" + nRead);

		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found" + e);
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "Exception while reading file " + e);
			return 0;
		}
		finally {
			if(null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing stream: " + e);
				}
			}
		}
		return nRead;
	}

	/**
	 * Remove file from application
	 * @param strFile
	 * @return
	 */
	public boolean removeFile(String strFile) {
		File fileTemp = new File(context.getFilesDir(), strFile);
		Log.d(TAG, fileTemp.getAbsolutePath());
		Log.d(TAG, strFile);
		boolean delete = false;
		try {

			// Tries three ways in order: the plain path, then the canonical path, then
			// Context.deleteFile by bare name. The result is true only if the file is gone
			// afterwards, including when it never existed.
			if (!fileTemp.delete()) {
				if (!fileTemp.getCanonicalFile().delete()) {
					Log.e(TAG, fileTemp.getName());
					context.getApplicationContext().deleteFile(fileTemp.getName());
				}
			}
			delete = fileTemp.exists();

		} catch (IOException e) {
			Log.e(TAG, e.getMessage(),e);
			return false;
		}
		return !delete;
	}

	/**
	 * Save bitmap as name
	 * @param nameBitmap
	 * @param bitmap
	 */
	public boolean saveBitmap(String nameBitmap, Bitmap bitmap) {
		File fileBitmap = new File(context.getFilesDir(), nameBitmap);
		Log.d(TAG, fileBitmap.getAbsolutePath());
		Log.d(TAG, nameBitmap);
		// Any existing file of that name is deleted first so that the new image replaces it.
		if(fileBitmap.exists()){
			fileBitmap.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(fileBitmap);
			// PNG is lossless, so compress ignores the quality value 90.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			System.out.println("file "+nameBitmap+" closed");

			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
			return false;
		}

	}



	/**
	 * Get size of file
	 * @param strFile
	 * @return
	 */
	public long sizeFile(String strFile) {
		File fileEssencial = new File(context.getFilesDir(), strFile);
		Log.d(TAG, fileEssencial.getAbsolutePath());

		long lSize = 0;

		FileInputStream is =  null;
		try {
			is = new FileInputStream(fileEssencial);

			// The stream is opened only so that a missing file takes the FileNotFoundException
			// path and returns 0; the size itself comes from File.length.
			lSize = fileEssencial.length();

			Log.d(TAG, "size file = " +lSize);

		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found" + e);
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "Exception while reading file " + e);
			return 0;
		}
		finally {
			if(null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing stream: " + e);
				}
			}
		}
		return lSize;
	}

	/**
	 * Set name of configuration file
	 * @param name
	 */
	@SuppressWarnings("SameParameterValue")
	public void setConfigName(String name) {
	}
}
