/*
 * Stand-in for libDPOSDRV, the DTEF TEF engine behind CDTEFMobile's native methods.
 *
 * Numbered parameter slots carry data both ways (setParameterC/getParameterC, "" when unset;
 * InitDTEFMobile starts a session with all slots empty). ExecutaTransacao approves what it is
 * given: it writes an NSU from a counter, response code "00", the receipts naming the operation
 * and the amount, the date and time, the card (slot 1010, else a test card) and its brand, and
 * keeps the NSU pending until ConfirmaCartao, DesfazCartao or FinalizaTransacao. A store lookup
 * or registration writes the store codes (NUMESTAB, NUMLOJA, NUMPDV) into CConfig, taken from
 * slots 997-999 or else from the CNPJ in slot 902. Special transactions and PIN capture answer
 * in slot 904 for a stand-in pinpad.
 *
 * A sale goes through CDTEFMobile's callbacks as the engine's would: when the automation allows a
 * typed card (slot 887 "1") and sent none, the card is asked with entraCartao (cancel ends the sale
 * with 11, a step back asks again); when the connection slot 895 says HTTPS, one exchange with the
 * DTEF server (connectHttp, sendHttp, receiveHttp, disconnectHttp) gives the response code, NSU
 * and authorisation. Messages to and from the server are a 4-digit length and "KEY=value;" fields.
 * PIN capture on a Gertec or Positivo terminal (internal pinpad, slot 896 "1") uses its PIN keyboard.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SLOTS 2048
#define MAX_PENDING 64

/* TransactionType values (com.belrelia.dtefmobile.model.TransactionType) */
#define T_CREDITO 1
#define T_DEBITO 2
#define T_CANCELAMENTO 3
#define T_VOUCHER 4
#define T_CONSULTA_LOJA_DTEF 17
#define T_COLETA_INFORMACAO_PINPAD 36
#define T_COLETA_KSN_CHAVE_DUKPT 37
#define T_COLETA_PERFIL_MAPA_CHAVES 38
#define T_CONFIGURA_CADASTRO 42

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *slots[SLOTS];
static int nsu_counter = 0;
static int pending[MAX_PENDING];
static int pending_count = 0;
static jobject g_context = NULL;
static jobject g_display = NULL;

static void put(int slot, const char *value) {
    if (slot < 0 || slot >= SLOTS) return;
    pthread_mutex_lock(&lock);
    free(slots[slot]);
    slots[slot] = strdup(value);
    pthread_mutex_unlock(&lock);
}

/* Copies the slot into buf ("" when unset). */
static void get(int slot, char *buf, size_t size) {
    buf[0] = '\0';
    if (slot < 0 || slot >= SLOTS) return;
    pthread_mutex_lock(&lock);
    if (slots[slot]) snprintf(buf, size, "%s", slots[slot]);
    pthread_mutex_unlock(&lock);
}

static void clear_slots(void) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++) {
        free(slots[i]);
        slots[i] = NULL;
    }
    pthread_mutex_unlock(&lock);
}

/* Removes nsu from the pending list; 0 when it was there. */
static int take_pending(int nsu) {
    int found = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < pending_count; i++) {
        if (pending[i] == nsu) {
            pending[i] = pending[--pending_count];
            found = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static void call_display(JNIEnv *env, const char *method, const char *text) {
    if (!g_display) return;
    jclass cls = (*env)->GetObjectClass(env, g_display);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;)V");
    if (mid) (*env)->CallVoidMethod(env, g_display, mid, (*env)->NewStringUTF(env, text));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* new CConfig(context).putString(key, value) */
static void config_put(JNIEnv *env, const char *key, const char *value) {
    if (!g_context) return;
    jclass cls = (*env)->FindClass(env, "com/belrelia/dtefmobile/config/CConfig");
    if (!cls) { (*env)->ExceptionClear(env); return; }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V");
    jmethodID putString = (*env)->GetMethodID(env, cls, "putString", "(Ljava/lang/String;Ljava/lang/String;)V");
    jobject config = (*env)->NewObject(env, cls, ctor, g_context);
    if (config) {
        (*env)->CallVoidMethod(env, config, putString, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void digits_of(const char *in, char *out, size_t size) {
    size_t n = 0;
    for (; *in && n + 1 < size; in++) if (*in >= '0' && *in <= '9') out[n++] = *in;
    out[n] = '\0';
}

static void call_void(JNIEnv *env, const char *method) {
    if (!g_display) return;
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g_display), method, "()V");
    if (mid) (*env)->CallVoidMethod(env, g_display, mid);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Calls an object method of the display; NULL when it throws. */
static jobject call_object(JNIEnv *env, const char *method, const char *sig, ...) {
    va_list args;
    if (!g_display) return NULL;
    va_start(args, sig);
    jclass cls = (*env)->GetObjectClass(env, g_display);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, sig);
    jobject result = mid ? (*env)->CallObjectMethodV(env, g_display, mid, args) : NULL;
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return result;
}

/* Calls an int method of the display; -1 when it throws. */
static jint call_int(JNIEnv *env, const char *method, const char *sig, ...) {
    va_list args;
    if (!g_display) return -1;
    va_start(args, sig);
    jclass cls = (*env)->GetObjectClass(env, g_display);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, sig);
    jint result = mid ? (*env)->CallIntMethodV(env, g_display, mid, args) : -1;
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return result;
}

/* Asks the card number until it is given (0, digits in pan) or the operator cancels (non-zero). */
static int ask_card(JNIEnv *env, char *pan, size_t size) {
    for (;;) {
        jobject ret = call_object(env, "entraCartao", "(Ljava/lang/String;Ljava/lang/String;)Lcom/belrelia/dtefmobile/CRetorno;",
                                  (*env)->NewStringUTF(env, "DIGITE O NUMERO DO CARTAO"), (*env)->NewStringUTF(env, ""));
        if (!ret) return -1;
        jclass cls = (*env)->GetObjectClass(env, ret);
        jint resultado = (*env)->CallIntMethod(env, ret, (*env)->GetMethodID(env, cls, "getResultado", "()I"));
        if (resultado == -2) continue;
        if (resultado != 0) return resultado;
        jstring text = (jstring) (*env)->CallObjectMethod(env, ret, (*env)->GetMethodID(env, cls, "getStringRetorno", "()Ljava/lang/String;"));
        const char *typed = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
        digits_of(typed ? typed : "", pan, size);
        if (typed) (*env)->ReleaseStringUTFChars(env, text, typed);
        if (pan[0]) return 0;
    }
}

/* Copies the value of "KEY=" in a "KEY=value;..." message into out ("" when absent). */
static void field_of(const char *msg, const char *key, char *out, size_t size) {
    char tag[32];
    snprintf(tag, sizeof tag, "%s=", key);
    out[0] = '\0';
    for (const char *p = msg; (p = strstr(p, tag)) != NULL; p++) {
        if (p == msg || p[-1] == ';') {
            p += strlen(tag);
            size_t n = strcspn(p, ";");
            snprintf(out, size, "%.*s", (int) (n < size ? n : size - 1), p);
            return;
        }
    }
}

/* Reads len reply bytes from pos (1-based) through receiveHttp; -1 when they are not there. */
static int receive(JNIEnv *env, char *out, int pos, int len) {
    jbyteArray buf = (*env)->NewByteArray(env, len);
    jint r = call_int(env, "receiveHttp", "([BII)I", buf, pos, len);
    if (r < len) return -1;
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) out);
    out[len] = '\0';
    return 0;
}

/* One request/reply with the DTEF server; 0 with the reply in out, else the failure code. */
static int host_exchange(JNIEnv *env, const char *request, char *out, size_t size) {
    jint r = call_int(env, "connectHttp", "()I");
    if (r != 0) return r;
    call_display(env, "displayTerminal", "AGUARDE, CONSULTANDO SERVIDOR");
    char framed[1024];
    int len = snprintf(framed, sizeof framed, "%04d%s", (int) strlen(request), request);
    /* the whole buffer goes to sendHttp, with the message length */
    jbyteArray buf = (*env)->NewByteArray(env, sizeof framed);
    (*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) framed);
    r = call_int(env, "sendHttp", "([BIZZI)I", buf, len, JNI_TRUE, JNI_TRUE, 0);
    char head[5];
    if (r == 0) {
        r = receive(env, head, 1, 4);
        int n = atoi(head);
        if (r == 0 && (n <= 0 || (size_t) n >= size || receive(env, out, 5, n) != 0)) r = -1;
    }
    call_void(env, "disconnectHttp");
    return r;
}

/* SmartUtil.<method>(): whether the terminal is of that family. */
static int is_terminal(JNIEnv *env, const char *method) {
    jclass cls = (*env)->FindClass(env, "com/belrelia/dtefmobile/smartpos/SmartUtil");
    jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, method, "()Z") : NULL;
    jboolean yes = mid ? (*env)->CallStaticBooleanMethod(env, cls, mid) : JNI_FALSE;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    return yes == JNI_TRUE;
}

/*
 * The PIN keyboard of Gertec and Positivo terminals: solicitaPinCartao opens it and hands back its buttons, a 4-digit
 * PIN shows one "*" a digit through setPINText, closePinCartao closes it. 0 when all 13 buttons
 * were there.
 */
static int pin_keyboard(JNIEnv *env) {
    static const char *names[] = {"btn0", "btn1", "btn2", "btn3", "btn4", "btn5", "btn6", "btn7", "btn8", "btn9",
                                  "btnCancel", "btnClear", "btnConfirm"};
    jobject keys = call_object(env, "solicitaPinCartao", "()Lcom/belrelia/dtefmobile/CKeyMapButtons;");
    if (!keys) return -1;
    jclass cls = (*env)->GetObjectClass(env, keys);
    int missing = 0;
    for (int i = 0; i < 13; i++) {
        jfieldID f = (*env)->GetFieldID(env, cls, names[i], "Landroid/widget/Button;");
        if (!f || !(*env)->GetObjectField(env, keys, f)) missing++;
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    char shown[5] = "";
    for (int i = 0; i < 4 && !missing; i++) {
        shown[i] = '*';
        call_display(env, "setPINText", shown);
    }
    call_void(env, "closePinCartao");
    return missing ? -1 : 0;
}

static const char *operation_name(int type) {
    switch (type) {
        case T_CREDITO: return "CREDITO";
        case T_DEBITO: return "DEBITO";
        case T_CANCELAMENTO: return "CANCELAMENTO";
        case T_VOUCHER: return "VOUCHER";
        default: return "TRANSACAO";
    }
}

static const char *brand_of(const char *pan, const char **code) {
    if (pan[0] == '4') { *code = "00001"; return "VISA"; }
    if (pan[0] == '5') { *code = "00002"; return "MASTERCARD"; }
    if (pan[0] == '3') { *code = "00003"; return "AMEX"; }
    *code = "00099";
    return "OUTROS";
}

/* Slot 5 answer for the financing type the caller sent ("0" cash, "1" issuer, "2" merchant, "3" pre-dated). */
static const char *financing_reply(const char *sent) {
    switch (sent[0]) {
        case '1': return "FA";
        case '2': return "FL";
        case '3': return "PD";
        default: return "AV";
    }
}

static int store_lookup(JNIEnv *env, int type) {
    char sent[64], cnpj[64], estab[16], loja[16], pdv[16];
    get(902, sent, sizeof sent);
    digits_of(sent, cnpj, sizeof cnpj);
    if (strlen(cnpj) != 14) {
        put(899, "CNPJ INVALIDO");
        return 12;
    }
    get(997, estab, sizeof estab);
    get(998, loja, sizeof loja);
    get(999, pdv, sizeof pdv);
    if (type != T_CONFIGURA_CADASTRO || !estab[0]) snprintf(estab, sizeof estab, "%.4s", cnpj);
    if (type != T_CONFIGURA_CADASTRO || !loja[0]) snprintf(loja, sizeof loja, "%.4s", cnpj + 8);
    if (type != T_CONFIGURA_CADASTRO || !pdv[0]) snprintf(pdv, sizeof pdv, "0001");
    config_put(env, "NUMESTAB", estab);
    config_put(env, "NUMLOJA", loja);
    config_put(env, "NUMPDV", pdv);
    char nsu[16];
    pthread_mutex_lock(&lock);
    snprintf(nsu, sizeof nsu, "%06d", ++nsu_counter);
    pthread_mutex_unlock(&lock);
    put(170, nsu);
    put(260, "00");
    return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_InitDTEFMobile(JNIEnv *env, jobject thiz, jobject context, jobject display) {
    clear_slots();
    if (g_context) (*env)->DeleteGlobalRef(env, g_context);
    if (g_display) (*env)->DeleteGlobalRef(env, g_display);
    g_context = context ? (*env)->NewGlobalRef(env, context) : NULL;
    g_display = display ? (*env)->NewGlobalRef(env, display) : NULL;
}

JNIEXPORT void JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ReleaseDTEFMobile(JNIEnv *env, jobject thiz) {
    if (g_context) (*env)->DeleteGlobalRef(env, g_context);
    if (g_display) (*env)->DeleteGlobalRef(env, g_display);
    g_context = NULL;
    g_display = NULL;
}

JNIEXPORT void JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_InitFuncoesPinpad(JNIEnv *env, jobject thiz, jobject context, jobject promptX) {
}

JNIEXPORT void JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ReleaseFuncoesPinpad(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_setParameterC(JNIEnv *env, jobject thiz, jint slot, jstring value, jint tamMax) {
    if (!value) return;
    jsize len = (*env)->GetStringLength(env, value);
    if (tamMax >= 0 && len > tamMax) len = tamMax;
    char *buf = calloc((size_t) len * 3 + 1, 1);
    (*env)->GetStringUTFRegion(env, value, 0, len, buf);
    put(slot, buf);
    free(buf);
}

JNIEXPORT jstring JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_getParameterC(JNIEnv *env, jobject thiz, jint slot) {
    jstring result;
    pthread_mutex_lock(&lock);
    result = (*env)->NewStringUTF(env, slot >= 0 && slot < SLOTS && slots[slot] ? slots[slot] : "");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ExecutaTransacao(JNIEnv *env, jobject thiz, jint type, jstring jvalor, jstring jcupom, jstring jcontrole) {
    if (type == T_CONSULTA_LOJA_DTEF || type == T_CONFIGURA_CADASTRO) {
        return store_lookup(env, type);
    }

    const char *v = jvalor ? (*env)->GetStringUTFChars(env, jvalor, NULL) : NULL;
    char valor[32];
    digits_of(v ? v : "", valor, sizeof valor);
    if (v) (*env)->ReleaseStringUTFChars(env, jvalor, v);
    long cents = atol(valor);
    if ((type == T_CREDITO || type == T_DEBITO || type == T_VOUCHER) && cents <= 0) {
        put(899, "VALOR INVALIDO");
        return 12;
    }

    char pan[40], allow[4], link[4], financing[8], parcelas[8], masked[64], nsu[16], now[16], shown[32];
    get(1010, pan, sizeof pan);
    get(887, allow, sizeof allow);
    if (!pan[0] && allow[0] == '1' && ask_card(env, pan, sizeof pan) != 0) {
        put(899, "OPERACAO CANCELADA");
        call_display(env, "displayTerminal", "OPERACAO CANCELADA");
        return 11;
    }
    if (!pan[0]) snprintf(pan, sizeof pan, "4111111111111111");
    size_t plen = strlen(pan);
    snprintf(masked, sizeof masked, "%.6s******%s", pan, plen > 4 ? pan + plen - 4 : pan);
    const char *brand_code;
    const char *brand = brand_of(pan, &brand_code);
    get(5, financing, sizeof financing);
    get(6, parcelas, sizeof parcelas);
    if (!parcelas[0]) snprintf(parcelas, sizeof parcelas, "01");

    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    strftime(now, sizeof now, "%Y%m%d%H%M%S", &tm);
    snprintf(shown, sizeof shown, "%.2s/%.2s/%.4s %.2s:%.2s:%.2s", now + 6, now + 4, now, now + 8, now + 10, now + 12);

    int n;
    char code[8] = "00", auth[16];
    get(895, link, sizeof link);
    if (link[0] == '1') {
        char request[128], reply[512], number[16];
        snprintf(request, sizeof request, "TIPO=%d;VALOR=%s;CARTAO=%s", type, valor, pan);
        int r = host_exchange(env, request, reply, sizeof reply);
        if (r != 0) {
            put(899, "FALHA NA COMUNICACAO COM O SERVIDOR");
            return r;
        }
        field_of(reply, "CODRESP", code, sizeof code);
        field_of(reply, "NSU", number, sizeof number);
        field_of(reply, "AUTORIZACAO", auth, sizeof auth);
        n = atoi(number);
    } else {
        pthread_mutex_lock(&lock);
        n = ++nsu_counter;
        pthread_mutex_unlock(&lock);
        snprintf(auth, sizeof auth, "A%05d", n % 100000);
    }
    pthread_mutex_lock(&lock);
    if (pending_count < MAX_PENDING) pending[pending_count++] = n;
    pthread_mutex_unlock(&lock);
    snprintf(nsu, sizeof nsu, "%06d", n);

    char body[512], via[700], all[1400], reduced[200];
    snprintf(body, sizeof body, "%s %s\n%s\nVALOR: R$ %ld,%02ld\nNSU: %s AUT: %s\n%s\n",
             operation_name(type), brand, masked, cents / 100, cents % 100, nsu, auth, shown);
    snprintf(via, sizeof via, "%sVIA CLIENTE\n", body);
    put(306, via);
    snprintf(all, sizeof all, "%s%sVIA ESTABELECIMENTO\n", via, body);
    put(162, all);
    snprintf(via, sizeof via, "%sVIA ESTABELECIMENTO\n", body);
    put(307, via);
    snprintf(reduced, sizeof reduced, "%s %s R$ %ld,%02ld NSU %s\n", operation_name(type), brand, cents / 100, cents % 100, nsu);
    put(302, reduced);

    put(170, nsu);
    put(160, nsu);
    put(260, code);
    put(51, auth);
    put(2, masked);
    put(208, brand);
    put(142, brand_code);
    put(5, financing_reply(financing));
    put(6, parcelas);
    put(172, now);
    call_display(env, "displayTerminal", "TRANSACAO APROVADA");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ExecutaTransacaoEspecial(JNIEnv *env, jobject thiz, jint type, jstring jdados) {
    const char *d = jdados ? (*env)->GetStringUTFChars(env, jdados, NULL) : NULL;
    char dados[64], out[128];
    snprintf(dados, sizeof dados, "%s", d ? d : "");
    if (d) (*env)->ReleaseStringUTFChars(env, jdados, d);
    for (int i = (int) strlen(dados) - 1; i >= 0 && dados[i] == ' '; i--) dados[i] = '\0';

    switch (type) {
        case T_COLETA_INFORMACAO_PINPAD:
            snprintf(out, sizeof out, "%sDPOSDRV STAND-IN PINPAD 1.00", dados);
            break;
        case T_COLETA_KSN_CHAVE_DUKPT:
            snprintf(out, sizeof out, "FFFF9876543210E%05d", nsu_counter);
            break;
        case T_COLETA_PERFIL_MAPA_CHAVES:
            snprintf(out, sizeof out, "123456789*0#");
            break;
        default:
            out[0] = '\0';
    }
    put(904, out);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ExecutaColetaSenha(JNIEnv *env, jobject thiz, jint maxWait, jstring prompt, jint promptLen) {
    char internal[4];
    get(896, internal, sizeof internal);
    if (internal[0] != '1' || !(is_terminal(env, "isPOSGertec") || is_terminal(env, "isPOSPositivo"))) {
        call_display(env, "mensagem", "DIGITE A SENHA NO PINPAD");
    } else if (pin_keyboard(env) != 0) {
        put(899, "TECLADO DE SENHA INDISPONIVEL");
        return 11;
    }
    put(904, "0412AC89ABCDEF67");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ConfirmaCartao(JNIEnv *env, jobject thiz, jstring jnsu) {
    const char *s = (*env)->GetStringUTFChars(env, jnsu, NULL);
    int nsu = atoi(s);
    (*env)->ReleaseStringUTFChars(env, jnsu, s);
    return take_pending(nsu) == 0 ? 0 : 12;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_DesfazCartao(JNIEnv *env, jobject thiz, jstring jnsu) {
    return Java_com_belrelia_dtefmobile_CDTEFMobile_ConfirmaCartao(env, thiz, jnsu);
}

/* Settles every pending transaction: confirmed when iConfirma is 1, undone otherwise. */
JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_FinalizaTransacao(JNIEnv *env, jobject thiz, jint iConfirma) {
    pthread_mutex_lock(&lock);
    pending_count = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_LeInformacoes(JNIEnv *env, jobject thiz, jint code) {
    if (code == 903) put(903, "DPOSDRV STAND-IN PINPAD 1.00");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_TesteConectividade(JNIEnv *env, jobject thiz) {
    return 0;
}
