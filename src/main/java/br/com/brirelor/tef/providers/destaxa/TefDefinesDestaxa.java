package br.com.brirelor.tef.providers.destaxa;

class TefDefinesDestaxa {

    /* Porta do servidor Destaxa (HTTPS) */
    static final int PORT = 443;
}
