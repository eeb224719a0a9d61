/*
 * Stand-in for libDPOSDRV, the DTEF TEF engine behind CDTEFMobile's native methods.
 *
 * Numbered parameter slots carry data both ways (setParameterC/getParameterC, "" when unset;
 * InitDTEFMobile starts a session with all slots empty). Without a DTEF server ExecutaTransacao
 * approves what it is given, but a cancellation must name (control number) a sale it approved and did
 * not cancel yet: it writes an NSU from a counter, response code "00", the receipts naming the operation
 * and the amount, the date and time, the card (slot 1010, else the linked pinpad's, else a test card)
 * and its brand, and keeps the NSU pending until ConfirmaCartao, DesfazCartao or FinalizaTransacao.
 * A store lookup or registration writes the store codes (NUMESTAB, NUMLOJA, NUMPDV) into CConfig,
 * taken from slots 997-999 or else from the CNPJ in slot 902. Special transactions and PIN capture
 * answer in slot 904 what the linked pinpad gives.
 *
 * A sale goes through CDTEFMobile's callbacks as the engine's would: when the automation allows a
 * typed card (slot 887 "1") and sent none, the card is asked with entraCartao (cancel ends the sale
 * with 11, a step back asks again); when the connection slot 895 says HTTPS, the store lookup and each
 * sale or cancellation make one exchange with the DTEF server (connectHttp, sendHttp, receiveHttp,
 * disconnectHttp), which decides: its response code, NSU and authorisation, or a decline that ends the
 * call with its code and message. Messages to and from the server are a 4-digit length and
 * "KEY=value;" fields.
 * PIN capture on a Gertec or Positivo terminal (internal pinpad, slot 896 "1") uses its PIN keyboard.
 * An external pinpad that the SDK linked (Bluetooth, or ABECS USB with slot 1009 "USB") is spoken to in
 * ABECS through the link's write/read callbacks (writePPBluetooth/readPPBluetooth, writePPUsb/readPPUsb).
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
#define MAX_SALES 256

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
/* sales approved (NSU) and whether each was cancelled, for cancellations without a DTEF server */
static int sales[MAX_SALES];
static char sale_cancelled[MAX_SALES];
static int sales_count = 0;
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

/*
 * The cancellation of the sale with NSU original: 0 when it was approved here and not cancelled yet (now it is),
 * else the code it is refused with (25 unknown, 12 already cancelled), its message in slot 899.
 */
static int cancel_sale(int original) {
    int r = 25;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < sales_count; i++) {
        if (sales[i] == original) {
            r = sale_cancelled[i] ? 12 : 0;
            sale_cancelled[i] = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    if (r) put(899, r == 25 ? "TRANSACAO NAO ENCONTRADA" : "TRANSACAO JA CANCELADA");
    return r;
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

/*
 * The server's answer to an exchange: 0 when it approves (CODRESP 00), else its response code (slot 260) and message
 * (slot 899), shown on the terminal; the call ends with that code.
 */
static int host_decision(JNIEnv *env, const char *reply) {
    char code[8], msg[128];
    field_of(reply, "CODRESP", code, sizeof code);
    if (strcmp(code, "00") == 0) return 0;
    field_of(reply, "MENSAGEM", msg, sizeof msg);
    put(260, code);
    put(899, msg);
    call_display(env, "displayTerminal", msg);
    return atoi(code) > 0 ? atoi(code) : 99;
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

#define ACK 0x06
#define NAK 0x15
#define SYN 0x16
#define ETB 0x17
#define PP_NO_LINK (-2)
/* the working key the engine hands the pinpad with a PIN request (DUKPT, key index 01) */
#define PIN_WORKING_KEY "0123456789ABCDEFFEDCBA9876543210"

/*
 * The external pinpad the SDK linked for this call: 'U' the ABECS USB pinpad (slot 1009 "USB"), 'B' a Bluetooth
 * one, 0 on a terminal that uses its own (slot 896 "1"). The Bluetooth link is up only when its write works.
 */
static char pinpad_link(void) {
    char usb[8], internal[4];
    get(1009, usb, sizeof usb);
    if (strcmp(usb, "USB") == 0) return 'U';
    get(896, internal, sizeof internal);
    return internal[0] == '1' ? 0 : 'B';
}

/* CDTEFMobile's write callback of the link; < 0 when the link is down. */
static int pp_write(JNIEnv *env, char link, const unsigned char *data, int len) {
    jbyteArray buf = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) data);
    jint r = call_int(env, link == 'U' ? "writePPUsb" : "writePPBluetooth", "([BI)I", buf, len);
    (*env)->DeleteLocalRef(env, buf);
    return r;
}

/* What the link's read callback brings, at most max bytes; <= 0 when nothing came. */
static int pp_read(JNIEnv *env, char link, unsigned char *out, int max) {
    jbyteArray buf = (*env)->NewByteArray(env, max);
    jint r = call_int(env, link == 'U' ? "readPPUsb" : "readPPBluetooth", "([BI)I", buf, max);
    if (r > max) r = max;
    if (r > 0) (*env)->GetByteArrayRegion(env, buf, 0, r, (jbyte *) out);
    (*env)->DeleteLocalRef(env, buf);
    return r;
}

/* ABECS CRC-16: polynomial 1021h, initial value 0. */
static unsigned crc16(const unsigned char *data, int len) {
    unsigned crc = 0;
    for (int i = 0; i < len; i++) {
        crc ^= (unsigned) data[i] << 8;
        for (int bit = 0; bit < 8; bit++) crc = crc & 0x8000 ? (crc << 1) ^ 0x1021 : crc << 1;
    }
    return crc & 0xFFFF;
}

/*
 * One ABECS command over the link: SYN, command, ETB and CRC (high byte first), sent again on a NAK; a reply
 * frame whose CRC fails is answered with NAK; three tries each. 0 with the reply's status and its data (after
 * the 3-digit length, len bytes); PP_NO_LINK when the command could not be written; -1 when no reply holds.
 */
static int abecs(JNIEnv *env, char link, const char *cmd, int cmdlen, int *status, char *data, int size, int *len) {
    unsigned char frame[1100], in[4096], nak = NAK;
    int n = 0, have = 0, acked = 0, tries = 0;
    frame[n++] = SYN;
    memcpy(frame + n, cmd, cmdlen);
    n += cmdlen;
    frame[n++] = ETB;
    unsigned crc = crc16(frame + 1, n - 1);
    frame[n++] = crc >> 8;
    frame[n++] = crc & 0xFF;
    if (pp_write(env, link, frame, n) < 0) return PP_NO_LINK;
    for (;;) {
        int r = pp_read(env, link, in + have, (int) sizeof in - have);
        if (r <= 0) return -1;
        have += r;
        int p = 0;
        for (; !acked && p < have; p++) {
            if (in[p] == ACK) acked = 1;
            else if (in[p] == NAK && (++tries > 3 || pp_write(env, link, frame, n) < 0)) return -1;
        }
        memmove(in, in + p, have - p);
        have -= p;
        unsigned char *syn = acked ? memchr(in, SYN, have) : NULL;
        unsigned char *etb = syn ? memchr(syn, ETB, in + have - syn) : NULL;
        if (!etb || etb + 3 > in + have) continue;
        int textlen = (int) (etb - syn - 1);
        if (crc16(syn + 1, textlen + 1) != (unsigned) (etb[1] << 8 | etb[2])) {
            if (++tries > 3) return -1;
            pp_write(env, link, &nak, 1);
            have = 0;
            continue;
        }
        if (textlen < 6) return -1;
        char digits[4] = {syn[4], syn[5], syn[6], 0};
        *status = atoi(digits);
        *len = 0;
        if (textlen >= 9) {
            char length[4] = {syn[7], syn[8], syn[9], 0};
            *len = atoi(length);
            if (*len > textlen - 9) *len = textlen - 9;
            if (*len > size - 1) *len = size - 1;
            memcpy(data, syn + 10, *len);
        }
        data[*len] = '\0';
        return 0;
    }
}

/*
 * The command name + 3-digit length + input (name alone without input) to the pinpad: 0 with the reply's data;
 * else the code the call ends with, its message in slot 899: 11 when the cardholder cancelled (status 13),
 * the pinpad's status for another error, 31 when the link fails; PP_NO_LINK when nothing could be written.
 */
static int pinpad_cmd(JNIEnv *env, char link, const char *name, const char *input, int inlen, char *data, int size, int *len) {
    char cmd[1024], msg[64];
    int n = inlen ? snprintf(cmd, sizeof cmd, "%s%03d", name, inlen) : snprintf(cmd, sizeof cmd, "%s", name);
    memcpy(cmd + n, input, inlen);
    int status, r = abecs(env, link, cmd, n + inlen, &status, data, size, len);
    if (r == PP_NO_LINK) return r;
    if (r != 0) {
        put(899, "FALHA NA COMUNICACAO COM O PINPAD");
        return 31;
    }
    if (status == 13) {
        put(899, "OPERACAO CANCELADA NO PINPAD");
        return 11;
    }
    if (status != 0) {
        snprintf(msg, sizeof msg, "ERRO %03d DO PINPAD EM %s", status, name);
        put(899, msg);
        return status;
    }
    return 0;
}

/* The PIN of the card pan typed on the pinpad: its enciphered PIN block (H16) into block. */
static int pinpad_pin(JNIEnv *env, char link, const char *pan, char *block) {
    char in[128], data[256];
    int len, n = snprintf(in, sizeof in, "301%s%02d%s10412%-32s", PIN_WORKING_KEY, (int) strlen(pan), pan, "DIGITE A SENHA");
    int r = pinpad_cmd(env, link, "GPN", in, n, data, sizeof data, &len);
    if (r == 0) snprintf(block, 17, "%.16s", data);
    return r;
}

/* Closes the pinpad with the automation's idle message (slot 1013). */
static void pinpad_close(JNIEnv *env, char link) {
    char idle[40], in[40], data[64];
    int len;
    get(1013, idle, sizeof idle);
    snprintf(in, sizeof in, "%-32.32s", idle);
    pinpad_cmd(env, link, "CLO", in, 32, data, sizeof data, &len);
}

/*
 * A sale's card at the pinpad: open, the tables version, the card (its PAN into pan, its expiry MMYY into expiry,
 * the holder into slot 908), the PIN for a debit (its block into block), close.
 */
static int pinpad_card(JNIEnv *env, char link, int type, long cents, char *pan, size_t size, char *expiry, char *block) {
    char data[1024], in[64], when[16];
    int len, r = pinpad_cmd(env, link, "OPN", "", 0, data, sizeof data, &len);
    if (r != 0) return r;
    r = pinpad_cmd(env, link, "GTS", "00", 2, data, sizeof data, &len);
    if (r == 0) {
        time_t t = time(NULL);
        struct tm tm;
        localtime_r(&t, &tm);
        strftime(when, sizeof when, "%y%m%d%H%M%S", &tm);
        int n = snprintf(in, sizeof in, "00%s%012ld%s%.10s", type == T_CREDITO ? "01" : type == T_DEBITO ? "02" : "99", cents, when, data);
        r = pinpad_cmd(env, link, "GCR", in, n, data, sizeof data, &len);
    }
    if (r == 0 && len < 306) {
        put(899, "CARTAO NAO LIDO PELO PINPAD");
        r = 31;
    }
    if (r == 0) {
        char name[32];
        int plen = (data[232] - '0') * 10 + (data[233] - '0');
        snprintf(pan, size, "%.*s", plen, data + 234);
        snprintf(name, sizeof name, "%.26s", data + 274);
        snprintf(expiry, 5, "%.2s%.2s", data + 302, data + 300);
        for (int i = (int) strlen(name) - 1; i >= 0 && name[i] == ' '; i--) name[i] = '\0';
        put(908, name);
        if (type == T_DEBITO) r = pinpad_pin(env, link, pan, block);
    }
    pinpad_close(env, link);
    return r;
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
    char link[4], request[96], reply[512];
    get(895, link, sizeof link);
    if (link[0] == '1') {
        snprintf(request, sizeof request, "TIPO=%d;CNPJ=%s", type, cnpj);
        int r = host_exchange(env, request, reply, sizeof reply);
        if (r != 0) {
            put(899, "FALHA NA COMUNICACAO COM O SERVIDOR");
            return r;
        }
        if ((r = host_decision(env, reply)) != 0) return r;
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

    const char *c = jcontrole ? (*env)->GetStringUTFChars(env, jcontrole, NULL) : NULL;
    char controle[32];
    digits_of(c ? c : "", controle, sizeof controle);
    if (c) (*env)->ReleaseStringUTFChars(env, jcontrole, c);

    char pan[40], expiry[8], allow[4], link[4], financing[8], parcelas[8], masked[64], nsu[16], now[16], shown[32], block[20] = "";
    get(1010, pan, sizeof pan);
    get(1011, expiry, sizeof expiry);
    get(887, allow, sizeof allow);
    char pinpad = pan[0] ? 0 : pinpad_link();
    if (pinpad) {
        int r = pinpad_card(env, pinpad, type, cents, pan, sizeof pan, expiry, block);
        if (r != 0 && r != PP_NO_LINK) {
            char msg[64];
            get(899, msg, sizeof msg);
            call_display(env, "displayTerminal", msg);
            return r;
        }
    }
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
        char request[200], reply[512], number[16];
        snprintf(request, sizeof request, "TIPO=%d;VALOR=%s;CARTAO=%s;VALIDADE=%s;NSUORIGINAL=%s%s%s", type, valor, pan, expiry,
                 type == T_CANCELAMENTO ? controle : "", block[0] ? ";PINBLOCK=" : "", block);
        int r = host_exchange(env, request, reply, sizeof reply);
        if (r != 0) {
            put(899, "FALHA NA COMUNICACAO COM O SERVIDOR");
            return r;
        }
        if ((r = host_decision(env, reply)) != 0) return r;
        field_of(reply, "NSU", number, sizeof number);
        field_of(reply, "AUTORIZACAO", auth, sizeof auth);
        n = atoi(number);
    } else {
        if (type == T_CANCELAMENTO) {
            int r = cancel_sale(atoi(controle));
            if (r != 0) {
                snprintf(code, sizeof code, "%02d", r);
                put(260, code);
                return r;
            }
        }
        pthread_mutex_lock(&lock);
        n = ++nsu_counter;
        pthread_mutex_unlock(&lock);
        snprintf(auth, sizeof auth, "A%05d", n % 100000);
    }
    pthread_mutex_lock(&lock);
    if (pending_count < MAX_PENDING) pending[pending_count++] = n;
    if (type != T_CANCELAMENTO && sales_count < MAX_SALES) {
        sale_cancelled[sales_count] = 0;
        sales[sales_count++] = n;
    }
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
    char dados[64];
    snprintf(dados, sizeof dados, "%s", d ? d : "");
    if (d) (*env)->ReleaseStringUTFChars(env, jdados, d);
    for (int i = (int) strlen(dados) - 1; i >= 0 && dados[i] == ' '; i--) dados[i] = '\0';

    if (type != T_COLETA_INFORMACAO_PINPAD && type != T_COLETA_KSN_CHAVE_DUKPT && type != T_COLETA_PERFIL_MAPA_CHAVES) {
        put(904, "");
        return 0;
    }
    /* asked of the linked pinpad: its information (GIN, acquirer index from the input, else 00), the DUKPT KSN
       (GDU, key index from the input, else 00) or the key map (GIX, parameter 8035h) */
    char pinpad = pinpad_link(), digits[8], in[16], data[1024];
    int len, r = pinpad ? pinpad_cmd(env, pinpad, "OPN", "", 0, data, sizeof data, &len) : PP_NO_LINK;
    digits_of(dados, digits, sizeof digits);
    if (strlen(digits) < 2) snprintf(digits, sizeof digits, "00");
    if (r == 0) {
        if (type == T_COLETA_INFORMACAO_PINPAD) {
            r = pinpad_cmd(env, pinpad, "GIN", digits, 2, data, sizeof data, &len);
        } else if (type == T_COLETA_KSN_CHAVE_DUKPT) {
            snprintf(in, sizeof in, "3%.2s", digits);
            r = pinpad_cmd(env, pinpad, "GDU", in, 3, data, sizeof data, &len);
        } else {
            r = pinpad_cmd(env, pinpad, "GIX", "\x00\x01\x00\x02\x80\x35", 6, data, sizeof data, &len);
            /* the answer is the parameter's id, length (2 bytes each) and value */
            if (r == 0 && len >= 4) memmove(data, data + 4, len - 3);
        }
        pinpad_close(env, pinpad);
    }
    if (r == PP_NO_LINK) {
        put(899, "PINPAD NAO CONECTADO");
        return 31;
    }
    if (r == 0) put(904, data);
    return r;
}

JNIEXPORT jint JNICALL Java_com_belrelia_dtefmobile_CDTEFMobile_ExecutaColetaSenha(JNIEnv *env, jobject thiz, jint maxWait, jstring prompt, jint promptLen) {
    /* from the linked pinpad, for the card the automation sent (slot 1010) */
    char internal[4], pan[40], block[20];
    char pinpad = pinpad_link();
    int len, r = pinpad ? pinpad_cmd(env, pinpad, "OPN", "", 0, block, sizeof block, &len) : PP_NO_LINK;
    if (r == 0) {
        get(1010, pan, sizeof pan);
        r = pinpad_pin(env, pinpad, pan[0] ? pan : "0000000000000000", block);
        pinpad_close(env, pinpad);
    }
    if (r != PP_NO_LINK) {
        if (r == 0) put(904, block);
        return r;
    }
    get(896, internal, sizeof internal);
    if (internal[0] != '1' || !(is_terminal(env, "isPOSGertec") || is_terminal(env, "isPOSPositivo"))) {
        put(899, "PINPAD NAO CONECTADO");
        return 31;
    }
    if (pin_keyboard(env) != 0) {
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
