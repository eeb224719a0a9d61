package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

/**
 * Framework helpers: config values by path in the three config files (mode 0 NFS-e, 1 NFC-e,
 * 2 SAT), XML and text files, tag text, printer line layout and sale counters.
 * XML files go to the framework folder (fnRetornarDiretorio); text files such as
 * Persistencia.txt go to the root of external storage, where PersistenciaAuxiliar reads them.
 */
public class Utils {

    public static final String D_PIPE = "|";
    public static final String D_CERQUILHA = "#";
    public static final String D_ASTERISCO = "*";

    /** Last error code set by a framework step. */
    public static int erro = 0;
    /** Fields of the last web-service reply. */
    public static String[] retWS = new String[10];

    private static int contadorItens = 0;
    private static int totalItens = 0;
    private static int contadorPagamentos = 0;

    /* ---------------------------- config files ---------------------------- */

    /**
     * Reads GROUP\[SUB\]TAG from the config file of the mode: 0 NFS-e, 1 NFC-e, 2 SAT. The group
     * is the path part just before the tag (URLS\SP\Producao reads Producao of SP). An unknown
     * group or tag throws TelleviaException.
     */
    public static String pesquisarValor(String caminho, int modo, Context context) {
        return new String(escolherGrupo(caminho, modo, context).pesquisarTag(nomeTag(caminho)));
    }

    /** Checks the value through its group, then writes it into the config file of the mode. */
    public static void RegAlterarValor(String caminho, String valor, int modo, Context context) {
        escolherGrupo(caminho, modo, context).inserirTag(nomeTag(caminho), valor);
        if (modo == 0)
            br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.fnGravarValorXML(caminho, valor);
        else if (modo == 1)
            br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.fnGravarValorXML(caminho, valor, context);
        else
            br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(context);
    }

    private static Tags escolherGrupo(String caminho, int modo, Context context) {
        String[] partes = caminho.split("\\\\");
        String grupo = partes.length > 1 ? partes[partes.length - 2] : "";
        Tags obj;
        if (modo == 0) {
            br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
            obj = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(grupo);
        } else if (modo == 1) {
            br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
            obj = br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.escolherObj(grupo);
        } else {
            br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
            obj = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(grupo);
        }
        if (obj == null)
            throw new TelleviaException(-99, "Tag nao encontrada: " + caminho);
        return obj;
    }

    private static String nomeTag(String caminho) {
        return caminho.substring(caminho.lastIndexOf('\\') + 1);
    }

    /**
     * Loads a config file into its groups: each element without children is a tag of the group
     * its parent names; a value the group refuses is skipped. A missing or unreadable file gives
     * an empty document with the given root.
     */
    public static Document fnLerXmlConfiguracao(File arquivo, String raiz, Map<String, Tags> grupos) {
        Document documento;
        try {
            documento = new SAXBuilder().build(arquivo);
        } catch (Exception e) {
            return new Document(new Element(raiz));
        }
        carregarGrupo(documento.getRootElement(), grupos);
        return documento;
    }

    private static void carregarGrupo(Element grupo, Map<String, Tags> grupos) {
        for (Element tag : grupo.getChildren()) {
            if (!tag.getChildren().isEmpty()) {
                carregarGrupo(tag, grupos);
            } else if (grupos.containsKey(grupo.getName())) {
                try {
                    grupos.get(grupo.getName()).inserirTag(tag.getName(), tag.getText());
                } catch (RuntimeException e) {
                    fnAuditar("Valor ignorado em " + grupo.getName() + ": " + e.getMessage());
                }
            }
        }
    }

    /** The element at GROUP\...\TAG under raiz, created where missing. */
    public static Element fnElementoXml(Element raiz, String caminho) {
        Element elemento = raiz;
        for (String nome : caminho.split("\\\\")) {
            Element filho = elemento.getChild(nome);
            if (filho == null)
                elemento.addContent(filho = new Element(nome));
            elemento = filho;
        }
        return elemento;
    }

    public static void fnGravarXml(Document documento, File arquivo) {
        gravarTexto(arquivo, new XMLOutputter(Format.getRawFormat()).outputString(documento), false);
    }

    /** Repairs a bad XML file of the framework folder by removing it, so it is written anew. */
    public static void verificaArqErro(String nomeArquivo, Context context) {
        File arquivo = new File(fnRetornarDiretorio(context), nomeArquivo);
        try {
            new SAXBuilder().build(arquivo);
        } catch (Exception e) {
            arquivo.delete();
        }
    }

    /* ---------------------------- files ---------------------------- */

    /** The framework folder: IT4R in the app's external files (API 30+), else the external root. */
    public static File fnRetornarDiretorio(Context context) {
        if (Build.VERSION.SDK_INT >= 30)
            return new File(context.getExternalFilesDir(null), "IT4R");
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Writes root as a new document to the framework folder and returns the XML text. A root taken
     * from an earlier document is moved; one inside another element throws, and callers then write
     * a detached clone.
     */
    public static String gravarArquivoXml(Element raiz, String nomeArquivo, Context context) {
        if (raiz.getParent() instanceof Document)
            raiz.detach();
        String xml = new XMLOutputter(Format.getRawFormat()).outputString(new Document(raiz));
        gravarTexto(new File(fnRetornarDiretorio(context), nomeArquivo), xml, false);
        return xml;
    }

    /** Appends one line to a text file in the external root. */
    public static void gerarArquivo(String texto, String nomeArquivo, Context context) {
        gravarTexto(new File(Environment.getExternalStorageDirectory(), nomeArquivo), texto + "\n", true);
    }

    public static void apagarArquivo(String nomeArquivo, Context context) {
        new File(Environment.getExternalStorageDirectory(), nomeArquivo).delete();
    }

    public static String fnLerArquivoTexto(String nomeArquivo, Context context) {
        StringBuilder texto = new StringBuilder();
        for (String linha : lerLinhas(new File(Environment.getExternalStorageDirectory(), nomeArquivo)))
            texto.append(linha).append("\n");
        return texto.toString();
    }

    public static void lerPersistenciaPorLinha(ArrayList<String> linhas, Context context) {
        linhas.addAll(lerLinhas(new File(Environment.getExternalStorageDirectory(), "Persistencia.txt")));
    }

    /** Splits a path into {folder, name}; the folder is "" when there is none. */
    public static String[] fnTratarStringCaminhoNomeArquivo(String caminho) {
        int i = Math.max(caminho.lastIndexOf('/'), caminho.lastIndexOf('\\'));
        if (i < 0)
            return new String[]{"", caminho};
        return new String[]{caminho.substring(0, i), caminho.substring(i + 1)};
    }

    /** A file by name in the given folder, or in the framework folder when none is given. */
    public static File fnLerLocalArquivoRetornaFile(String nome, String diretorio, int modo, Context context) {
        return diretorio.isEmpty() ? new File(fnRetornarDiretorio(context), nome) : new File(diretorio, nome);
    }

    /** Writes texto to nome+extensao (see fnLerLocalArquivoRetornaFile); 1 or -1 on failure. */
    public static int fnGravarLocalArquivo(String texto, String nome, String extensao, String diretorio, int modo,
                                           Context context) {
        try {
            gravarTexto(fnLerLocalArquivoRetornaFile(nome + extensao, diretorio, modo, context), texto, false);
            return 1;
        } catch (TelleviaException e) {
            return -1;
        }
    }

    private static void gravarTexto(File arquivo, String texto, boolean acrescentar) {
        arquivo.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(arquivo, acrescentar), StandardCharsets.UTF_8)) {
            w.write(texto);
        } catch (IOException e) {
            throw new TelleviaException(-52, "Erro ao gravar arquivo " + arquivo.getName());
        }
    }

    private static ArrayList<String> lerLinhas(File arquivo) {
        ArrayList<String> linhas = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8))) {
            String linha;
            while ((linha = br.readLine()) != null)
                linhas.add(linha);
        } catch (IOException e) {
            throw new TelleviaException(-52, "Erro ao ler arquivo " + arquivo.getName());
        }
        return linhas;
    }

    /* ---------------------------- text ---------------------------- */

    public static boolean fnTaVazio(String valor) {
        return valor == null || valor.isEmpty();
    }

    /** The text between the first <tag> and its </tag>, "" when absent. */
    public static String fnRetornarValorTagXML(String xml, String tag) {
        int inicio = xml.indexOf("<" + tag + ">");
        if (inicio < 0)
            return "";
        inicio += tag.length() + 2;
        int fim = xml.indexOf("</" + tag + ">", inicio);
        return fim < 0 ? "" : xml.substring(inicio, fim);
    }

    public static String fnAlterarValorTagXML(String xml, String tag, String valor) {
        int inicio = xml.indexOf("<" + tag + ">");
        int fim = xml.indexOf("</" + tag + ">", inicio);
        if (inicio < 0 || fim < 0)
            return xml;
        return xml.substring(0, inicio + tag.length() + 2) + valor + xml.substring(fim);
    }

    public static String fnFormatarValor(String formato, int valor) {
        return String.format(formato, valor);
    }

    public static String retirarAcentuacao(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The DigestValue of a signed XML. */
    public static String tratarDigValue(String xml) {
        return fnRetornarValorTagXML(xml, "DigestValue");
    }

    /** Copies origem into the caller's buffer, as far as it holds. */
    public static void fnCharToChar(char[] origem, char[] destino) {
        System.arraycopy(origem, 0, destino, 0, Math.min(origem.length, destino.length));
    }

    public static String fnTratarSeparadorDecimais(String valor) {
        return valor.replace(",", ".");
    }

    public static String criptografarTag(String valor) {
        return Base64.getEncoder().encodeToString(valor.getBytes(StandardCharsets.UTF_8));
    }

    public static String descriptografarTag(String valor) {
        return new String(Base64.getDecoder().decode(valor), StandardCharsets.UTF_8);
    }

    /** MD5 (hex) of chave followed by dados. */
    public static String gerarMD5(String chave, String dados) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((chave + dados).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao gerar MD5: " + e.getMessage());
        }
    }

    /* ---------------------------- printer text ---------------------------- */

    /**
     * Lays out one line in colunas and appends it with a newline: "*text*" is centred,
     * "left*right" puts right at the end of the line, other fields are joined.
     */
    public static void escreverPadrao(String linha, StringBuffer sb, int colunas) {
        while (linha.startsWith("\n")) {
            sb.append("\n");
            linha = linha.substring(1);
        }
        String[] campos = linha.split("\\" + D_ASTERISCO, -1);
        if (campos.length == 3 && campos[0].isEmpty() && campos[2].isEmpty())
            linha = espacos((colunas - campos[1].length()) / 2) + campos[1];
        else if (campos.length == 2)
            linha = campos[0] + espacos(Math.max(1, colunas - campos[0].length() - campos[1].length())) + campos[1];
        else
            linha = String.join("", campos);
        sb.append(linha).append("\n");
    }

    /**
     * Item row "n*code*description*qty*unit*X*unit price*item value": number, code and
     * description on one line, then quantity, unit and price with the item value at the end.
     */
    public static void escrever(String linha, StringBuffer sb, int colunas, Context context) {
        String[] c = linha.split("\\" + D_ASTERISCO, -1);
        if (c.length != 8) {
            escreverPadrao(linha, sb, colunas);
            return;
        }
        String cabeca = c[0] + " " + c[1] + " " + c[2];
        sb.append(cabeca.length() > colunas ? cabeca.substring(0, colunas) : cabeca).append("\n");
        escreverPadrao(c[3] + " " + c[4] + " " + c[5] + " " + c[6] + D_ASTERISCO + c[7], sb, colunas);
    }

    private static String espacos(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(' ');
        return sb.toString();
    }

    /** [0] high and [1] low byte of the text length. */
    public static char[] maiorMenorByteDR2100(String texto) {
        return new char[]{(char) (texto.length() >> 8), (char) (texto.length() & 0xFF)};
    }

    /**
     * QR code text. The printers' command bytes are not in the source (they are empty in gne.imp
     * too), so only the length (low byte first) and the data are given.
     */
    public static String montaQrCode(String dados, String correcao, String tamanho) {
        char[] maiorMenor = maiorMenorByteDR2100(dados);
        return "" + maiorMenor[1] + maiorMenor[0] + dados;
    }

    /** Barcode text; as in montaQrCode the command bytes are absent, so the data alone. */
    public static String ImprimeCodBarras(String tipo, String dados, String texto, String parametros) {
        return dados;
    }

    /** The name of a CF-e payment code. */
    public static String indicesPagamento(int cMP) {
        switch (cMP) {
            case 1: return "Dinheiro";
            case 2: return "Cheque";
            case 3: return "Cartao de Credito";
            case 4: return "Cartao de Debito";
            case 5: return "Credito Loja";
            case 10: return "Vale Alimentacao";
            case 11: return "Vale Refeicao";
            case 12: return "Vale Presente";
            case 13: return "Vale Combustivel";
            default: return "Outros";
        }
    }

    /* ---------------------------- sale counters ---------------------------- */

    public static void fnIncrementarContadorItens() {
        contadorItens++;
    }

    public static void fnIncrementarTotalItens() {
        totalItens++;
    }

    public static void fnSubtrairTotalItens() {
        totalItens--;
    }

    public static int getContadorItens() {
        return contadorItens;
    }

    public static String getContadorItens2String() {
        return String.format("%03d", contadorItens);
    }

    public static void fnIncrementarContadorPagamentos() {
        contadorPagamentos++;
    }

    public static int getContadorPagamento() {
        return contadorPagamentos;
    }

    public static String getContadorPagamento2String() {
        return String.format("%03d", contadorPagamentos);
    }

    public static void fnZerarContadores() {
        contadorItens = totalItens = contadorPagamentos = 0;
    }

    /* ---------------------------- trace ---------------------------- */

    public static void fnAbrirFuncao(String funcao, String... argumentos) {
        TelleviaLogger.getReference().log(1, "Tellevia", funcao + "(" + String.join(", ", argumentos) + ")");
    }

    public static void fnAuditar(String mensagem) {
        TelleviaLogger.getReference().log(1, "Tellevia", mensagem);
    }

    public static int fnSairFuncao(String funcao, int retorno) {
        TelleviaLogger.getReference().log(1, "Tellevia", funcao + " = " + retorno);
        return retorno;
    }
}
