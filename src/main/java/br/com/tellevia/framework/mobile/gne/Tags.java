package br.com.tellevia.framework.mobile.gne;

/**
 * One group of a config file: its tags are written and read by name. An unknown tag throws the
 * framework's TelleviaException.
 */
public abstract class Tags {

    public abstract void inserirTag(String tag, String valor);

    public abstract char[] pesquisarTag(String tag);
}
