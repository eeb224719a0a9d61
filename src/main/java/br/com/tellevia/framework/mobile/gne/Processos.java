package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the machine-state check and tag replacement; this class adds parameter checks
 * and error codes around them.
 */
public abstract class Processos extends Utils {

  /**
   * Método utilizado para gerar ou concluir desconto e acréscimos em item.
   *
   * @param Indice
   *            refere-se ao indice do item
   * @param Desconto
   *            refere-se ao valor a ser descontado em Reais
   * @param Acrescimo
   *            refere-se ao valor a ser acrescentando em Reais
   *
   */

  public void gerarDescAcrescItem(String Indice, String Desconto, String Acrescimo, Context context){
	  
	  try{
		// The state check runs before the parameter check. Its failure sets Utils.erro to -100;
		// empty parameters set -99.
		verificaMaquina(context);
	  }catch(TelleviaException ex){
		  br.com.tellevia.framework.mobile.gne.Utils.erro = -100;
	      throw new TelleviaException("Erro : CF-e nao em estado de venda: " + ex.getMessage());
	  }

	  if (Indice.equals("") || Desconto.equals("") || Acrescimo.equals(""))
	  {
		br.com.tellevia.framework.mobile.gne.Utils.erro = -99;
	    throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
	  }

	  substituirTag(Indice, Acrescimo, context);

  }


  /**
   * Método utilizado para substituir a Tag de uma informação.
   *
   * @param CampoAlterar
   *            refere-se ao dado que se deseja atualizar
   * @param NovoValor
   *            refere-se ao conteudo que será setado no Campo a ser alterado
   */
  public abstract void substituirTag(String CampoAlterar, String NovoValor, Context context);
  public abstract void verificaMaquina(final Context c);
  public abstract void substituirTagCancela(String CampoAlterar,
		  Context context);

  public String separarValorTag(String CampoAlterar, String Informacao)
  {
    Matcher m2 = null;
    // CampoAlterar is compiled unescaped, so regex metacharacters in it act as pattern syntax.
    String regex = CampoAlterar + "\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE;
    
    Pattern p = Pattern.compile(regex);
    Matcher m1 = p.matcher(Informacao);
    
    String curVal = "";
    
    // Keeps the last match: with two entries for the field, Campo + D_CERQUILHA + "1" + D_PIPE and
    // then "... 2" + D_PIPE, the result is "2". No match gives "".
    while (m1.find()) {
      curVal = m1.group();
    }
    p = Pattern.compile("\\" + Utils.D_CERQUILHA + "(.*?)\\"  + Utils.D_PIPE);
    m2 = p.matcher(curVal);
    while (m2.find()) {
      curVal = m2.group();
    }
    curVal = curVal.replace(Utils.D_CERQUILHA, "");
    curVal = curVal.replace(Utils.D_PIPE, "");
    
    return curVal;
  }
  
  public void cancelar(String INumeroCupom, String IChaveAcesso, Context context)
  {
	  // Runs before parameter validation, and its exception propagates without an error code being
	  // set.
	  verificaMaquina(context);
	  
    if (!INumeroCupom.equals("0")) {
      INumeroCupom = INumeroCupom.trim();
    }
    if ((INumeroCupom.equals("")) ) {
      throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
    }
    try
    {
      // With no access key, the coupon number goes to substituirTagCancela; otherwise the key is
      // passed to substituirTag as the new value.
      if (IChaveAcesso.equals(""))
      {
        try
        {
          substituirTagCancela(INumeroCupom, context);
        }
        catch (TelleviaException ex)
        {
          throw new TelleviaException("Erro ao substituir tags no arquivo de persistencia; " + ex.getMessage());
        }
      }
      else {
        substituirTag(INumeroCupom, IChaveAcesso, context);
      }
    }
    catch (TelleviaException excecao)
    {
      // Rewrapped keeping only the message text.
      throw new TelleviaException(excecao.getMessage());
    }
    
  }
  

}
