/*
 * Collects the numeric codes that identify individual DTEF parameters, plus a few String constants
 * for pinpad model and connection. The codes are plain int constants, so callers pass them
 * wherever a parameter is selected by number. The interface declares no methods and holds no
 * state. The constants are grouped loosely rather than sorted, and no two int codes share a value;
 * a new code that clashed would make two names select the same parameter.
 */
package com.belrelia.dtefmobile.provider.dtef;

/**
 * Every field in an interface is implicitly public, static and final, so these are compile-time
 * constants inlined into the classes that read them, and changing a value means recompiling those
 * callers too.
 */
public interface DTefParameter {
    int P_NUMERO_CARTAO = 2;
    int P_VALIDADE_CARTAO = 3;
    int P_TIPO_PARCELAMENTO = 5;
    int P_NUMERO_PARCELAS = 6;
    int P_VALOR_PARCELA1 = 7;
    int P_DATA_PARCELA1 = 9;
    int P_INFO_SERLNO = 82;
    int P_INFO_CHIP_SCID = 90;
    int P_PLANO = 17;
    int P_CODIGO_PRODUTO = 20;
    int P_VALOR_ENTRADA = 21;
    int P_DATA_AGENDAMENTO = 26;
    int P_NUMERO_AUTORIZACAO = 51;
    int P_CODIGO_OPERADORA = 122;
    int P_HODOMETRO = 124;
    int P_MATRICULA_FROTA = 125;
    int P_LITROS_ABASTECIMENTO = 126;
    int P_PLACA_VEICULO = 127;
    int P_TIPO_ABASTECIMENTO = 128;
    int P_TIPO_PRODUTO_FROTA = 129;
    int P_VALOR_LITRO = 130;
    int P_CODIGO_BANDEIRA = 142;
    int P_NUMERO_REDE_AUTORIZADORA = 159;
    int P_NUMERO_DOC_REDE_AUTORIZADORA = 160;
    int P_CODIGO_REDE = 161;
    int P_CUPOM_TEF = 162;
    int P_NSU = 170;
    int P_DATA_TRANSACAO = 172;
    int P_CODIGO_BARRAS = 181;
    int P_VALIDA_DIGITO = 182;
    int P_INDICADOR_DIGITACAO = 183;
    int P_VALIDA_TITULO_DIGITADO_1 = 184;
    int P_VALIDA_TITULO_DIGITADO_2 = 185;
    int P_VALIDA_TITULO_DIGITADO_3 = 186;
    int P_CODIGO_BARRAS_BLOCO1 = 187;
    int P_CODIGO_BARRAS_BLOCO2 = 188;
    int P_CODIGO_BARRAS_BLOCO3 = 189;
    int P_CODIGO_BARRAS_BLOCO4 = 190;
    int P_NOME_BANDEIRA = 208;
    int P_NOME_OPERADORA = 209;
    int P_NOME_REDE = 211;
    int P_PAGAMENTO_POR_CPF = 212;
    int P_DOC_TITULAR_OU_DEPENDENTE = 213;
    int P_NOME_EXECUTAVEL_AUTOMACAO = 214;
    int P_VERSAO_AUTOMACAO = 215;
    int P_LISTA_PRODUTOS_ABASTECIMENTO = 235;
    int P_HORIMETRO = 250;
    int P_CODIGO_RESPOSTA = 260;
    int P_CNPJ_REDE = 305;
    int P_CUPOM_VIA1 = 306;
    int P_CUPOM_VIA2 = 307;
    int P_CODIGO_PSP = 283;
    int P_ID_PIX = 281;
    int P_JSON_RESPOSTA_DADOS_ADICIONAIS_QR = 289;
    int P_JSON_INTEGRACAO_QR_IN = 286;
    int P_JSON_INTEGRACAO_QR_OUT = 290;
    int P_JSON_SPLIT_PAGAMENTO = 316;
    int P_TOKEN_OPERACAO = 351;
    int P_BOBINOMETRO = 320;
    int P_NSU_DADOS_ADM = 321;
    int P_CARTAO_PREPAGO = 318;
    int P_OPERACAO_SERIAL_PDV = 323;
    int P_INFO_IMEI_SIM_1 = 330;
    int P_INFO_IMEI_SIM_2 = 331;
    int P_TIPO_CONEXAO = 332;

    /**
     * The codes below are not in numeric order and fill gaps left above, for example 280 and 282
     * sit among the 28x values declared earlier, so check the whole interface before choosing a
     * new number.
     */
    int P_CNPJ_AUTOMACAO = 902;
    int P_DADOS_TRANSACAO_ESPECIAL = 904;
    int P_INFO_INSTALACAO_CLIENT = 280;
    int P_END_TO_END_ID = 287;
    int P_NOME_PSP = 284;
    int P_PLANOS_PAGAMENTO = 285;
    int P_METODO_PAGAMENTO_QR = 288;
    int P_HOSTNAME_PIX = 282;
    int P_NSU_REDE_ADICIONAL = 906;
    int P_NOME_PORTADOR = 908;
    int P_CODIGO_BANDEIRA_SEFAZ = 907;
    int P_CONEXAO_PINPAD = 1009;
    int P_NUMERO_CARTAO_AUTOMACAO = 1010;
    int P_VALIDADE_CARTAO_AUTOMACAO = 1011;
    int P_CODIGO_BANDEIRA_AUTOMACAO = 1012;
    int P_DATA_TRANS_ORIGEM = 1006;
    int P_MSG_IDLE_PINPAD = 1013;
    int P_SUPORTA_CALLBACK_IDENTIFICADA = 1014;
    int P_NUM_EMPRESA = 997;
    int P_NUM_LOJA = 998;
    int P_NUM_TERMINAL = 999;
    int P_VALOR_DESCONTO = 905;
    int P_CODIGO_BANDEIRA_TERCEIRO = 301;
    int P_CODIGO_REDE_TERCEIRO = 300;
    int P_CUPOM_REDUZIDO = 302;
    int P_CODIGO_BANDEIRA_REDE = 303;
    int P_CODIGO_TEF_TERCEIRO = 304;
    int P_ATUALIZA_TABELAS_NA_TROCA_PINPAD = 897;
    int P_TRATAR_DESFAZIMENTO = 898;
    int P_MENSAGEM_ERRO = 899;
    int P_PINPAD_INTERNO_POS = 896;
    int P_TIPO_COMUNICACAO_SERVIDOR = 895;
    int P_DELAY_LEITURA_CTLS = 885;
    int P_PERMITE_SALDO_VOUCHER = 207;
    int P_PERMITE_ENTRADA_DIGITADA = 887;
    /**
     * These four are String values rather than int codes, so they cannot be passed where a
     * parameter number is expected; they name pinpad models and connection kinds.
     */
    String PINPAD_MODELO_DEFAULT = "0";
    String PINPAD_MODELO_ADYEN = "1";
    String PINPAD_CONEXAO_USB = "USB";
    String PINPAD_CONEXAO_BLUETOOTH = "BTH";
    int P_CPF_CLIENTE = 98;
    int P_GETINFO_PINPAD = 903;
    int P_TIPO_TRANSACAO_CANCELAMENTO = 1003;
    int P_MODELO_PINPAD = 1007;
    int P_SERIAL_PINPAD = 1008;
}
