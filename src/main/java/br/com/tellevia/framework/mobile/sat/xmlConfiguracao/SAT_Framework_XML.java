package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;

import java.io.File;

/**
 * Settings of the native SAT, by GROUP\...\TAG path (IMPOSTO\PIS\PISALIQ\CST, EMIT\CNPJ, ...).
 * Loaded by PersistenciaXML from SAT_Framework.xml, which each change rewrites; made with no
 * file, the settings are kept in memory only.
 */
public class SAT_Framework_XML {

    private final Document documento;
    private final File arquivo;

    public SAT_Framework_XML() {
        this(new Document(new Element("SAT_Framework")), null);
    }

    public SAT_Framework_XML(Document documento, File arquivo) {
        this.documento = documento;
        this.arquivo = arquivo;
    }

    /** The value at the path, "" when it is not set. */
    public String RegRetornarValor_SAT(String registro) {
        Element elemento = documento.getRootElement();
        for (String nome : registro.split("\\\\")) {
            elemento = elemento.getChild(nome);
            if (elemento == null)
                return "";
        }
        return elemento.getText();
    }

    public void RegAlterarValor_SAT(String registro, String conteudo) {
        Utils.fnElementoXml(documento.getRootElement(), registro).setText(conteudo);
        if (arquivo != null)
            Utils.fnGravarXml(documento, arquivo);
    }
}
