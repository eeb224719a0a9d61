package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import java.io.File;

/**
 * Loads the native SAT settings from SAT_Framework.xml in the framework folder, the file that
 * the device mode reads too (gne.sat.xml.Op_XmlAuxiliar). A missing file starts empty settings.
 */
public class PersistenciaXML {

    public static SAT_Framework_XML carrega(Context ctx) throws TelleviaCheckedException {
        File arquivo = new File(Utils.fnRetornarDiretorio(ctx), "SAT_Framework.xml");
        try {
            Document documento = arquivo.exists() ? new SAXBuilder().build(arquivo) : new Document(new Element("SAT_Framework"));
            return new SAT_Framework_XML(documento, arquivo);
        } catch (Exception e) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Falha ao ler SAT_Framework.xml.");
        }
    }
}
