/*
 * Turns plain receipt text into a small HTML page. parametersHead supplies a fixed head with UTF-8
 * charset, heading sizes, a 384px table width and a 10px monospace body. formatBody converts the
 * text into a bold body with one line per row. The public tag constants let a caller assemble the
 * parts in order.
 */
package com.belrelia.dtefmobile.printer;

import com.belrelia.dtefmobile.util.StringUtils;

import java.nio.charset.StandardCharsets;

public class SmartPrintHTML {

    public static final String sBeginHtml = "<html>";
    public static final String sDocType = "<!DOCTYPE html>";
    public static final String sEndHtml = "</html>";

    public static String parametersHead() {
        String parametersHead;
        parametersHead = "   <head>   " +
                "   <meta charset='UTF-8'>   " +
                "   <style type='text/css'> " +
                "        h6 { font-size: 50%; } " +
                "        h5 { font-size: 80%; } " +
                "        h4 { font-size: 100%; } " +
                "        h3 { font-size: 150%; } " +
                "        h2 { font-size: 200%; } " +
                "        h1 { font-size: 250%; } " +
                "        right { float:right; } " +
                "        left { float:left; } " +
                "        hr { border-top: 2px solid black; } " +
                "        table { width: 384px; } " +
                "        body { font-size: 10px; font-family: monospace} " +
                "     </style>" +
                "   </head>";
        return parametersHead;
    }

    public static String formatBody(byte[] aData, int[] aAmountRows) {
        String outPutHtml;
        String[] span;

        // Bytes are read as UTF-8. split drops trailing empty lines, so "A\nB\n" gives 2 rows, and
        // an empty array gives one empty row.
        span = new String(aData, StandardCharsets.UTF_8).split("\n");

        StringBuilder htmlData = new StringBuilder("");
        StringBuilder htmlRow = new StringBuilder("");
        htmlData.append("<body>");
        htmlData.append("<br>");
        htmlData.append("<b>");
        //Formatando os dados
        for (String s : span) {
            // Leading spaces become &nbsp; so indentation survives HTML whitespace collapsing.
            // trim then drops both leading and trailing spaces from the text.
            htmlRow.append(StringUtils.repeat("&nbsp;", StringUtils.countCharBeforeString(' ', s)));
            htmlRow.append(s.trim());
            htmlData.append(htmlRow);
            // Each row ends with a break tag, so rows print one per line whatever the browser does
            // with the newline characters.
            htmlData.append("</br>");
            htmlRow.setLength(0);//Limpa a variável
        }
        htmlData.append("</b>");
        htmlData.append("</body>");

        outPutHtml = htmlData.toString();
        htmlData.setLength(0);
        // The row count goes back through the first slot of aAmountRows. The caller must pass an
        // array of length at least 1, or this throws ArrayIndexOutOfBoundsException.
        aAmountRows[0] = span.length;

        return outPutHtml;
    }

}
