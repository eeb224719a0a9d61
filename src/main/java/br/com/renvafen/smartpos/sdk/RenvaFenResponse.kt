package br.com.renvafen.smartpos.sdk

import android.content.Intent

/**
 * Linx Pay object that contains transaction response data.
 * The transaction response is a class who consists the result of a transaction and all the
 * data contained in a response of the Linx Pay platform.
 */
public class RenvaFenResponse(private val data: Intent) {

    /**
     * Static so Java callers can write RenvaFenResponse.create(intent). Every property below reads
     * this Intent on each access, so nothing is cached.
     */
    companion object {
        /**
         * Create a RenvaFen object that contains the Linx Pay parameters.
         *
         * @param data Intent returned based on the onActivityResult() interface.
         * @return Linx Pay object that contains the Linx Pay parameters.
         */
        @JvmStatic
        fun create(data: Intent): RenvaFenResponse = RenvaFenResponse(data)
    }

    /**
     * Transaction result code, 11 if not available.
     */
    val resultCode: Int
        get() = data.getStringExtra(RenvaFen.Parameters.RESULT_CODE.value)?.toInt() ?: 11

    /**
     * Code of the transaction sent
     */
    val transactionCode: Int
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_TRANSACAO.value)?.toInt() ?: 0

    /**
     * Transaction amount
     */
    val transactionAmount: String?
        get() = data.getStringExtra(RenvaFen.Parameters.VALOR_TRANSACAO.value)

    /**
     * Amount discounted in the transaction
     */
    val transactionDiscount: String?
        get() = data.getStringExtra(RenvaFen.Parameters.VALOR_DESCONTO.value)

    /**
     * Authorization code generated in authorizer
     */
    val authorizationCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_AUTORIZACAO.value)

    /**
     * Transaction NSU
     */
    val nsu: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NSU.value)

    /**
     * Authorizer NSU
     */
    val authorizerNsu: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NSU_REDE.value)

    /**
     * Flag name
     */
    val brand: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NOME_BANDEIRA.value)?.trim()

    /**
     * Internal code of the flag
     */
    val brandCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_BANDEIRA.value)

    /**
     * Operator name
     */
    val brandOperator: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NOME_OPERADORA.value)?.trim()

    /**
     * Internal code of the operator
     */
    val brandOperatorCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_OPERADORA.value)

    /**
     * Transaction response code
     */
    val responseCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_RESPOSTA.value)

    /**
     * Payment receipt
     */
    val receipt: String?
        get() = data.getStringExtra(RenvaFen.Parameters.COMPROVANTE.value)

    /**
     * Abbreviated payment receipt
     */
    val abbreviatedReceipt: String?
        get() = data.getStringExtra(RenvaFen.Parameters.COMPROVANTE_REDUZIDO.value)

    /**
     * Customer sale receipt
     */
    val customerSalesReceipt: String?
        get() = data.getStringExtra(RenvaFen.Parameters.COMPROVANTE_CLIENTE.value)

    /**
     * Store sale receipt
     */
    val storeSalesReceipt: String?
        get() = data.getStringExtra(RenvaFen.Parameters.COMPROVANTE_ESTABELECIMENTO.value)

    /**
     * Error message
     */
    val errorMessage: String?
        get() = data.getStringExtra(RenvaFen.Parameters.MENSAGEM_ERRO.value)

    /**
     * Card holder name
     */
    val cardHolderName: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NOME_PORTADOR_CARTAO.value)

    /**
     * Card validity
     */
    val cardValidity: String?
        get() = data.getStringExtra(RenvaFen.Parameters.VALIDADE_CARTAO.value)

    /**
     * Card number
     */
    val cardNumber: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NUMERO_CARTAO.value)

    /**
     * Data output to be used.
     */
    val especialData: String?
        get() = data.getStringExtra(RenvaFen.Parameters.DADOS_SAIDA.value)

    /**
     * SEFAZ brand code
     */
    val brandCodeSefaz: String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_BANDEIRA_SAFAZ.value)

    /**
     * Number of installments of a sale
     */
    val installment : Int
        get() = data.getStringExtra(RenvaFen.Parameters.NUMERO_PARCELAS.value)?.trim()?.toInt() ?: 0

    /**
     * Acquirer code of transaction
     */
    val acquirerCode : String?
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_REDE.value)

    /**
     * Financial type of transaction
     */
    val financialType: RenvaFen.FinancialType?
        get() = data.getStringExtra(RenvaFen.Parameters.TIPO_FINANCIAMENTO.value)?.let {
            // An absent extra gives null without calling fromString.
            RenvaFen.FinancialType.fromString(it)
        }

    /**
     * Company code
     */
    val companyCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NUMERO_EMPRESA.value)

    /**
     * Store code
     */
    val storeCode: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NUMERO_LOJA.value)

    /**
     * Point of Sale code
     */
    val pointOfSale: String?
        get() = data.getStringExtra(RenvaFen.Parameters.NUMERO_PDV.value)

    /**
     * Operation type
     */
    val operationType: String?
        get() = data.getStringExtra(RenvaFen.Parameters.TIPO_OPERACAO.value)

    /**
     * Transaction id
     */
    val transactionId: String?
        get() = data.getStringExtra(RenvaFen.Parameters.TRANSACTION_ID.value)

    /**
     * Transaction type derived from the transaction code, DEFAULT if not available.
     */
    val type: RenvaFen.Transactions
        get() = data.getStringExtra(RenvaFen.Parameters.CODIGO_TRANSACAO.value)?.toInt()?.let {
            // Reads the same extra as transactionCode. An absent extra gives DEFAULT, while
            // transactionCode gives 0 for the same case. A non-numeric value throws
            // NumberFormatException from toInt(), as in resultCode and transactionCode.
            RenvaFen.Transactions.fromInt(it)
        } ?: RenvaFen.Transactions.DEFAULT

    /**
     * SDK version supported.
     *
     * @return SDK version supported, 1 if not available.
     */
    val SDKVersionSupported: Int
        get() = data.getIntExtra(RenvaFen.Parameters.SDK_VERSION_SUPPORTED.value,1)

    /**
     * Acquires a custom parameterType
     * @param parameterType
     * @return command response value
     */
    fun getParameter(parameterType: String?): String? {
        // Reads any extra by its raw key, for keys the typed properties do not cover. Returns null
        // when the key is absent or its value is not a String. No trimming or number conversion is
        // applied.
        return data.getStringExtra(parameterType)
    }

    /**
     * Acquires a custom parameterType
     * @param parameters
     * @return command response value
     */
    fun getParameter(parameters: RenvaFen.Parameters): String? {
        // Same lookup as the named properties but returns the raw string. For example,
        // NOME_BANDEIRA comes back untrimmed here, unlike brand.
        return data.getStringExtra(parameters.value)
    }
}
