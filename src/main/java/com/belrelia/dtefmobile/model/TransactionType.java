/*
 * Transaction codes 0 to 46, one per constant, in order. getValue gives a constant's code, and
 * fromInt maps a code back through a static table.
 */
package com.belrelia.dtefmobile.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transaction codes passed to the DTEF library and, as text, in CODIGO_TRANSACAO.
 */
public enum TransactionType {

   /**
    * DEFAULT holds code 0, so fromInt(0) returns DEFAULT rather than null.
    */
   DEFAULT(0),
   CARTAO_CREDITO(1),
   CARTAO_DEBITO(2),
   CANCELAMENTO(3),
   VOUCHER(4),
   REIMPRESSAO(5),
   PRE_AUTORIZACAO(6),
   CONSULTA_PARCELAS(7),
   PRIVATE_LABEL(8),
   CONSULTA_PRIVATE_LABEL(9),
   CONFIRMA_PRE_AUT(10),
   SAQUE(11),
   FECHAMENTO(12),
   RECARGA_CELULAR(13),
   PARAM_RECARGA_CELULAR(14),
   PAGAMENTO_CONTAS(15),
   ATIVACAO_POS(16),
   CONSULTA_LOJA_DTEF(17),
   CARGA_OPERADORES(18),
   PROMOCAO_ACUMULO_PONTOS(19),
   PROMOCAO_RESGATE_PONTOS(20),
   PROMOCAO_SALDO_PONTOS(21),
   ABERTURA_TURNO(22),
   PROMOCAO_ESTORNO_PONTOS(23),
   RESGATE_PREMIO(24),
   CARTAO_FROTA(25),
   SOLICITACAO_CARTAO(26),
   PRIMEIRA_COMPRA(27),
   PROMOCAO_CADASTRO(28),
   CREDIARIO(29),
   CONSULTA_PONTOS(30),
   ESTORNO_PONTOS(31),
   CADASTRO_CONSUMIDOR(32),
   CADASTRAMENTO_SENHA(33),
   ESTORNO_PREAUT(34),
   PAGAMENTO_FATURA(35),
   ESPECIAL_COLETA_INFORMACAO_PINPAD(36),
   ESPECIAL_COLETA_KSN_CHAVE_DUKPT(37),
   ESPECIAL_COLETA_PERFIL_MAPA_CHAVES(38),
   CONSULTA_SALDO(39),
   RESGATE_CREDITO(40),
   GERENCIAL(41),
   CONFIGURA_CADASTRO(42),
   CONFIGURA_PINPAD_BLUETOOTH(43),
   ESPECIAL_COLETA_SENHA(44),
   QR_CODE(45),
   RESET_CARGA_TABELAS(46);

   /**
    * Filled once in the static block below, which runs after every constant and this field exist.
    * After that the map is only read.
    */
   private static final Map<Integer, TransactionType> intToEnum = new ConcurrentHashMap<>();

   static {
      for (TransactionType type : values()) {
         // All codes are distinct, so no put replaces another. If two constants shared a code, the
         // later one would win in fromInt.
         intToEnum.put(type.getValue(), type);
      }
   }

   private final int value;

   TransactionType(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }

   /**
    * A value with no mapping yields null.
    */
   public static TransactionType fromInt(int i) {
      // fromInt(45) returns QR_CODE. fromInt(47) and fromInt(-1) return null.
      return intToEnum.get(i);
   }
}
