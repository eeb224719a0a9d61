/*
 * Holds three tables of constants for talking to the RenvaFen payment application: the string keys
 * of its parameters, the string codes of financing types and the integer codes of transaction
 * types. The two code enums each offer a static reverse lookup that returns null for an unknown
 * code.
 */
package br.com.renvafen.smartpos.sdk

/**
 * Names and codes exchanged with the RenvaFen payment application. The parameter values are the
 * Intent extra keys, the same keys as the SDK's transaction parameters.
 */
object RenvaFen {
  /**
   * Each value is an exact, case-sensitive key string. Renaming a constant leaves the key alone,
   * but changing a value changes the key that is sent or read.
   */
  enum class Parameters(val value: String) {
    RESULT_CODE("ResultCode"),
    CODIGO_TRANSACAO("CodigoTransacao"),
    VALOR_TRANSACAO("ValorTransacao"),
    VALOR_DESCONTO("ValorDesconto"),
    CODIGO_AUTORIZACAO("CodigoAutorizacao"),
    NSU("NSU"),
    NSU_REDE("NSURede"),
    NOME_BANDEIRA("NomeBandeira"),
    CODIGO_BANDEIRA("CodigoBandeira"),
    NOME_OPERADORA("NomeOperadora"),
    CODIGO_OPERADORA("CodigoOperadora"),
    CODIGO_RESPOSTA("CodigoResposta"),
    COMPROVANTE("Comprovante"),
    COMPROVANTE_REDUZIDO("ComprovanteReduzido"),
    COMPROVANTE_CLIENTE("ComprovanteCliente"),
    COMPROVANTE_ESTABELECIMENTO("ComprovanteEstabelecimento"),
    MENSAGEM_ERRO("MensagemErro"),
    NOME_PORTADOR_CARTAO("NomePortadorCartao"),
    VALIDADE_CARTAO("ValidadeCartao"),
    NUMERO_CARTAO("NumeroCartao"),
    DADOS_SAIDA("TransacaoEspecialDadosSaida"),
    CODIGO_BANDEIRA_SAFAZ("CodigoBandeiraSefaz"),
    NUMERO_PARCELAS("NumeroParcelas"),
    CODIGO_REDE("CodigoRede"),
    TIPO_FINANCIAMENTO("TipoFinanciamento"),
    NUMERO_EMPRESA("NumeroEmpresa"),
    NUMERO_LOJA("NumeroLoja"),
    NUMERO_PDV("NumeroPDV"),
    TIPO_OPERACAO("OperationType"),
    TRANSACTION_ID("TransactionId"),
    SDK_VERSION_SUPPORTED("SdkVersionSupported")
  }

  /**
   * These codes differ from TipoFinanciamento's: here "1" is ISSUER, while there it is A_VISTA.
   */
  enum class FinancialType(val value: String) {
    ONE_INSTALMENT("0"),
    ISSUER("1"),
    MERCHANT("2"),
    PRE_DATED("3");

    companion object {
      /**
       * Finds the constant whose code equals value exactly, with a linear scan. For example, "2"
       * gives MERCHANT, while " 2" or "9" gives null.
       */
      @JvmStatic
      fun fromString(value: String): FinancialType? = values().firstOrNull { it.value == value }
    }
  }

  enum class Transactions(val value: Int) {
    DEFAULT(0),
    CARTAO_CREDITO(1),
    CARTAO_DEBITO(2),
    CANCELAMENTO(3),
    VOUCHER(4),
    REIMPRESSAO(5);

    companion object {
      /**
       * Does the same lookup by integer code: 5 gives REIMPRESSAO, while 6 or -1 gives null.
       */
      @JvmStatic
      fun fromInt(value: Int): Transactions? = values().firstOrNull { it.value == value }
    }
  }
}
