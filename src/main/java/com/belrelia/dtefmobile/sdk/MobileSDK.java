package com.belrelia.dtefmobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.model.Info;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.SimpleInfo;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the mother class of MobileSDK, it is responsible
 * to manage all the API usage needed by TEF
 *
 * <p/>
 * In order to initialize this class, the method {@link #init(Activity, UICallback) init()}
 * method is the only way to access the class instance.
 *
 * @param <T> Callback interface for UI interactions.
 */
public final class MobileSDK<T extends UICallback> {
    private static final String TAG = MobileSDK.class.getSimpleName();

    /**
     * Both fields are static, so each init replaces the shared CDTEFMobile. An older MobileSDK
     * instance then also acts on the new one.
     */
    private static MobileSDK mobileSDK;
    private static CDTEFMobile cdtefMobile;

    private final Logger LOGGER;
    private PromptXToUICallback promptXToUICallback;
    private boolean delayMessageError;

    /**
     * Private constructor for MobileSDK.
     * <p>
     * This constructor is private to enforce the use of the static {@link #init(Activity, UICallback) init()} method.
     * </p>
     * <p>
     * It initializes the SDK with the provided UI callback and sets the required context and activity
     * for transaction processing.
     * </p>
     *
     * @param activity Android activity used as context for UI and transaction flow.
     * @param uiCallback Callback interface for UI interactions (e.g., dialogs, messages—).
     */
    private MobileSDK(Activity activity, T uiCallback) {
        LOGGER = Log.getLogger(MobileSDK.class);
        // Must come before setActivity and setContext, because it creates the CDTEFMobile those
        // calls go to.
        this.initMobileSDK(uiCallback);
        cdtefMobile.setActivity(activity);
        // The application context is stored, while the activity itself is kept separately for the
        // transaction flow.
        cdtefMobile.setContext(activity.getApplicationContext());
    }

    /**
     * Private constructor for MobileSDK.
     * <p>
     * This constructor is private to enforce the use of the static {@link #init(Context, UICallback) init()} method.
     * </p>
     * <p>
     * It initializes the SDK with the provided UI callback and sets the required context for transaction processing.
     * </p>
     *
     * @param context Android context used for UI and transaction flow.
     * @param uiCallback Callback interface for UI interactions (e.g., dialogs, messages—).
     */
    private MobileSDK(Context context, T uiCallback) {
        LOGGER = Log.getLogger(MobileSDK.class);
        this.initMobileSDK(uiCallback);
        cdtefMobile.setContext(context);
    }

    /**
     * Initializes the MobileSDK instance and sets the UI callback handler.
     * <p>
     * It creates a new {@link CDTEFMobile} instance, wraps the provided {@code uiCallback} into a
     * {@link PromptXToUICallback}, and assigns it as the default handler for user interface interactions.
     * The error message delay is enabled when the callback does not show error messages itself;
     * it can be changed with {@link #setDelayMessageError(boolean)}.
     * </p>
     *
     * @param uiCallback Callback interface for UI interactions (e.g., dialogs, messages—).
     */
    private void initMobileSDK(T uiCallback) {
        cdtefMobile = new CDTEFMobile();
        promptXToUICallback = new PromptXToUICallback(uiCallback, true);
        // Delaying error messages is on when the wrapped callback does not show them itself.
        this.delayMessageError = !promptXToUICallback.isViewMensagemErro();
        cdtefMobile.setPromptX(this.promptXToUICallback);
    }

    /**
     * Initializes the singleton instance of {@code MobileSDK} using the provided application context and
     * UI callback handler.
     *
     * @param <T> A subtype of {@link UICallback} used for handling UI interactions.
     * @param context Android Application context used for UI and transaction flow.
     * @param uiCallback Callback interface for UI interactions (e.g., dialogs, messages—).
     * @return The singleton {@code MobileSDK} instance.
     */
    public static <T extends UICallback> MobileSDK init(Context context, T uiCallback) {
        mobileSDK = new MobileSDK<>(context, uiCallback);
        return mobileSDK;
    }

    /**
     * Initializes the singleton instance of {@code MobileSDK} using the provided activity context and
     * UI callback handler.
     *
     * @param <T> A subtype of {@link UICallback} used for handling UI interactions.
     * @param activity Android activity used as context for UI and transaction flow.
     * @param uiCallback Callback interface for UI interactions (e.g., dialogs, messages—).
     * @return The singleton {@code MobileSDK} instance.
     */
    public static <T extends UICallback> MobileSDK init(Activity activity, T uiCallback) {
        mobileSDK = new MobileSDK<>(activity, uiCallback);
        return mobileSDK;
    }

    public void setDelayMessageError(boolean delayMessageError){
        this.delayMessageError = delayMessageError;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // MobileSDK Authentication (Internal)
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Authenticates the merchant using the provided credential.
     *
     * @param credential Merchant authentication credentials.
     * @param callback Authentication result callback.
     */
    private void authenticate(final Auth.Credential credential, final Auth.Callback callback) {
        // Runs asynchronously and calls back on the worker thread. Parameters are cleared first so
        // values from a previous operation are not sent. DELAY_MENSAGEM_ERRO is not set on this
        // path.
        Thread threadv = new Thread() {
            @Override
            public void run() {
                cdtefMobile.clearParameters();
                loadParameters(credential.getParameters());
                int resultCode = cdtefMobile.executeTransactionX(TransactionType.CONSULTA_LOJA_DTEF, promptXToUICallback);
                Auth.Result result = new Auth.Result(cdtefMobile, resultCode);
                callback.onResult(resultCode == 0, result);
            }
        };

        threadv.start();
    }

    /**
     * Authenticates the merchant using a custom credential.
     * <p>
     * This method is equivalent to the original authenticate method, but
     * applies it to a custom merchant registration credential.
     * </p>
     *
     * @param credential Custom credentials for merchant registration.
     * @param callback Callback to handle the authentication result.
     */
    private void authenticateCustom(final Auth.Credential credential, final Auth.Callback callback) {
        Thread threadv = new Thread() {
            @Override
            public void run() {
                cdtefMobile.clearParameters();
                loadParameters(credential.getParameters());
                String company = getParameter(credential.getParameters(), ParameterType.ESTABELECIMENTO.getValue());
                String store = getParameter(credential.getParameters(), ParameterType.LOJA.getValue());
                String pos = getParameter(credential.getParameters(), ParameterType.PDV.getValue());
                // Same flow as authenticate, but runs CONFIGURA_CADASTRO instead of the store
                // lookup.
                int resultCode = cdtefMobile.executeTransactionX(TransactionType.CONFIGURA_CADASTRO, promptXToUICallback);
                Auth.Result result = new Auth.Result(cdtefMobile, resultCode);
                callback.onResult(resultCode == 0, result);
            }
        };
        threadv.start();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // MobileSDK Transaction
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Executes a regular (non-special) transaction using the CDTEFMobile SDK.
     *
     * <p>
     * Clears existing parameters, loads the provided {@link Transaction} data, and performs the transaction.
     * A {@link TransactionResult} is returned via the {@link TransactionCallback}.
     *
     * @param transaction Transaction details (type, parameters, etc.).
     * @param callback Callback to handle the transaction result.
     */
    public void executeTransaction(final Transaction transaction, final TransactionCallback callback) {
        // Returns at once, and the callback runs on the new thread. Clearing first keeps
        // parameters of the previous operation out of this one.
        Thread thread = new Thread() {
            @Override
            public void run() {
                cdtefMobile.clearParameters();
                loadParameters(transaction);
                int resultCode = cdtefMobile.executeTransactionX(transaction.getType(), promptXToUICallback);
                // Built from getParameters after the call, so it holds values the transaction set
                // as well as the inputs.
                TransactionResult result = new TransactionResult(cdtefMobile.getParameters(), resultCode, transaction.getType());
                callback.onResult(resultCode == 0, result);
            }
        };

        thread.start();
    }

    /**
     * Executes a special version of a transaction using the CDTEFMobile SDK.
     *
     * <p>This method follows the same flow as {@link #executeTransaction(Transaction, TransactionCallback)}
     * but uses the special transaction execution path.
     *
     * @param transaction Transaction details.
     * @param callback Callback to handle the result.
     */
    public void executeTransactionEspecial(final Transaction transaction, final TransactionCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                cdtefMobile.clearParameters();
                loadParameters(transaction);
                // Only this call differs from executeTransaction.
                int resultCode = cdtefMobile.executeTransactionSpecial(transaction.getType(), promptXToUICallback);
                TransactionResult result = new TransactionResult(cdtefMobile.getParameters(), resultCode, transaction.getType());
                callback.onResult(resultCode == 0, result);
            }
        };

        thread.start();
    }

    /**
     * Not implemented; does nothing.
     *
     * @param transaction Transaction to resume.
     * @param callback Callback to receive the transaction result.
     */
    public void resumeTransaction(final Transaction transaction, final TransactionCallback callback) {
    }

    /**
     * Confirms a transaction that is awaiting finalization.
     *
     * <p>This method runs within a dedicated Java thread, synchronizing
     * execution using a {@link Semaphore} until completion.</p>
     *
     * @param transaction Transaction to be confirmed.
     * @return Confirmation result code from the SDK.
     */
    public int confirmTransaction(final Transaction transaction) {
        // Blocks the caller until the worker releases the semaphore. Parameters are not cleared
        // here, so those left by the previous operation stay and the transaction's are laid over
        // them.
        final Semaphore semaphore = new Semaphore(0);
        final AtomicInteger atomicInteger = new AtomicInteger();
        final AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    loadParameters(transaction);
                    String aux = transaction.getParameter(ParameterType.NSU);
                    // A missing or empty NSU becomes 0, any other text is parsed, e.g. "123" gives 123.
                    int nsu = (aux == null || "".equals(aux)) ? 0 : Integer.parseInt(aux);
                    cdtefMobile.setPromptX(promptXToUICallback);
                    int value = cdtefMobile.confirmTransaction(nsu);
                    atomicInteger.set(value);
                } catch (RuntimeException e) {
                    failure.set(e);
                } finally {
                    semaphore.release();
                }
            }
        };

        thread.start();
        try {
            // If interrupted, the error is logged, the wait goes on until the worker finishes,
            // and the interrupt is then restored.
            semaphore.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            throw failure.get();
        }

        // The release and acquire pair makes the worker's set visible here.
        return atomicInteger.get();
    }

    /**
     * Undoes (cancels) a previously confirmed transaction.
     *
     * <p>This method executes in a Java thread and waits for completion
     * via a {@link Semaphore}.</p>
     *
     * @param transaction Transaction to be undone.
     * @return Operation result code.
     */
    public int undoTransaction(final Transaction transaction) {
        // Same blocking pattern as confirmTransaction, calling undoTransaction instead.
        final Semaphore semaphore = new Semaphore(0);
        final AtomicInteger atomicInteger = new AtomicInteger();
        final AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    loadParameters(transaction);
                    String aux = transaction.getParameter(ParameterType.NSU);
                    int nsu = (aux == null || "".equals(aux)) ? 0 : Integer.parseInt(aux);
                    cdtefMobile.setPromptX(promptXToUICallback);
                    int value = cdtefMobile.undoTransaction(nsu);
                    atomicInteger.set(value);
                } catch (RuntimeException e) {
                    failure.set(e);
                } finally {
                    semaphore.release();
                }
            }
        };

        thread.start();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            throw failure.get();
        }

        return atomicInteger.get();
    }

    /**
     * Finalizes a transaction flow.
     *
     * <p>Executes within a Java thread synchronized by a {@link Semaphore}.</p>
     *
     * @return Final status code of the finalization process.
     */
    public int finalizeTransaction() {
        // Loads no parameters and acts on whatever the shared CDTEFMobile currently holds.
        final Semaphore semaphore = new Semaphore(0);
        final AtomicInteger atomicInteger = new AtomicInteger();
        Thread thread = new Thread() {
            @Override
            public void run() {
                cdtefMobile.setPromptX(promptXToUICallback);
                int value = cdtefMobile.finalizeTransaction();
                atomicInteger.set(value);
                semaphore.release();
            }
        };

        thread.start();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }

        return atomicInteger.get();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // MobileSDK Internal Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Loads parameters from a transaction object into the SDK.
     *
     * @param transaction The transaction from which to load parameters.
     */
    private void loadParameters(Transaction transaction) {
        // Set before the transaction's own map, so an entry in that map with the same key replaces
        // this value.
        cdtefMobile.setParameter(ParameterType.DELAY_MENSAGEM_ERRO, this.delayMessageError ? "1" : "0");
        loadParameters(transaction.getParameters());
    }

    /**
     * Loads a map of parameters into the SDK.
     *
     * @param parameters A map containing key-value pairs of parameters.
     */
    private void loadParameters(Map<String, String> parameters) {
        // Existing keys are overwritten. Keys absent from the map are left as they are.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            cdtefMobile.setParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Retrieves a specific parameter value from a map given its key.
     *
     * @param parameters Map containing key-value parameter pairs.
     * @param key Parameter key to retrieve.
     * @return Parameter value or an empty string if not found.
     */
    private String getParameter(Map<String, String> parameters, String key) {
        // Same result as a map lookup, except a missing key gives "". A key present with a null
        // value gives null.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }

        return "";
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // MobileSDK Management
    // //////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Returns SDK and device information.
     *
     * <p>Includes SDK version, hardware details and capability flags;
     * CNPJ and store codes are not read.</p>
     *
     * @return {@link Info} object containing device and SDK data
     */
    @Deprecated
    public static Info getInfo() {
        // Passing null skips the CConfig read, so identifier, company, store and point of sale
        // stay unset.
        return getInfo(null);
    }

    /**
     * Returns SDK and device information.
     *
     * <p>Includes CNPJ, store codes, SDK version, hardware details,
     * and capability flags.</p>
     *
     * @param context context used to read the stored configuration; may be {@code null}
     * @return {@link Info} object containing all relevant device and SDK data
     */
    public static Info getInfo(Context context) {
        SimpleInfo info = new SimpleInfo();
        // Auth.authenticate blanks these keys before its lookup and writes back only CNPJESTAB.
        if(context != null) {
            CConfig config = new CConfig(context);
            info.setIdentifier(config.getString("CNPJESTAB", ""));
            info.setCompanyCode(config.getString("NUMESTAB", ""));
            info.setStoreCode(config.getString("NUMLOJA", ""));
            info.setPointOfSale(config.getString("NUMPDV", ""));
        }
        info.setSdkVersion(CDTEFMobile.getVersion());
        // Three fixed strings joined by hyphens, e.g. "a", "b", "c" give "a-b-c". The last one
        // repeats the build type set below, so keep both in step.
        info.setSdkExternalVersion(String.format("%s-%s-%s",
                "2.7.18.5",
                "2508251119",
                "release"));
        info.setHardwareManufacturer(Build.MANUFACTURER);
        info.setHardwareModel(Build.MODEL);
        info.setSmartPOS(SmartUtil.isSmartPOS());
        info.setPrintSupported(SmartUtil.isPrintSupported());
        info.setBuildType("release");
        info.setProfile("linx");

        return info;
    }

}
