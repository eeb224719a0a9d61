/*
 * Holds the two PROD-group settings, indRegra and urlQRCode. They are reached through plain
 * getters and setters and through the Tags interface by tag name, and Op_XmlAuxiliar fills them
 * from SAT_Framework.xml.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PROD extends Tags {
    /**
     * Both fields stay null until a setter runs.
     */
    String pszIndRegra = null;
    String pszUrlQRCode = null;

    public PROD()
    {
    }

    public void setIndRegra(String pszIndRegra)
    {
        this.pszIndRegra = pszIndRegra;
    }

    public String getIndRegra()
    {
        return pszIndRegra;
    }

    public void setUrlQRCode(String pszUrlQRCode)
    {
        this.pszUrlQRCode = pszUrlQRCode;
    }

    public String getUrlQRCode()
    {
        return pszUrlQRCode;
    }

    @Override
    public void inserirTag(String tag, String texto)
    {
        // The length is taken before the tag name is checked, so a null texto throws
        // NullPointerException for any tag. indRegra accepts at most one character: "T" or ""
        // pass, while "TT" raises TelleviaException -99. urlQRCode is stored without a check.
        int length = texto.length();

        if (tag.equals("indRegra"))
        {
            if(length > 1)
                throw new TelleviaException(-99, "Tag indRegra com valor invalido");

            setIndRegra(texto);
        }

        else if (tag.equals("urlQRCode"))
        {
            setUrlQRCode(texto);
        }

        else
            throw new TelleviaException(-99, "Tag nao encontrada em <PROD>");
    }

    @Override
    public char[] pesquisarTag(String tag)
    {
        String xml = "";

        if (tag.equals("indRegra"))
        {
            xml = getIndRegra();
        }
        else if (tag.equals("urlQRCode"))
        {
            xml = getUrlQRCode();
        }
        else
        {
            throw new TelleviaException(-99, "Tag nao encontrada em <PROD>");
        }

        // A value that was never set comes back as an empty array rather than null.
        return xml == null ? new char[0] : xml.toCharArray();
    }
}
