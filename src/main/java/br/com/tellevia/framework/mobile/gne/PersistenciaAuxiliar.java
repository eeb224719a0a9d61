/*
 * Keeps the sections of a document being built in an in-memory map and mirrors each stored line to
 * Persistencia.txt. fnGerarPersistencia builds a section line from the Xml_ElementosEnvioNFCe
 * generators and keys it by section tag, adding a counter for items and payments. It then hands
 * the line to fnGravarPersistencia, which stores it and writes it out. The lookup, alter and
 * remove methods work only on the map, with keys of the form Tag or Tag+D_PIPE+three-digit index.
 * fnAtualizarPersistencia rewrites the file from the map in section order, and fnLerPersistencia
 * rebuilds the map from the file.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PersistenciaAuxiliar extends Utils {

	/**
	 * Keys are section tags such as "01", or tag+D_PIPE+counter for items and payments. Each value
	 * is the full line, including that key prefix, which is the same shape fnLerPersistencia
	 * rebuilds.
	 */
	HashMap<String, String> hmPersistencia 			= new HashMap<String, String>();
	
	Xml_ElementosEnvioNFCe objXmlEnvio = new Xml_ElementosEnvioNFCe();

	// Metodo responsavel por direcionar a informacao para os devidos metodos geradores de informacao
	public int fnGerarPersistencia(String CamposCOO[], int Secao, Context context){
		
		String ItemPersistencia = "";
		
		// Secao 1 to 6 builds and stores one section line and returns the write result. Any other
		// value returns -1 without touching any state.
		switch (Secao) {
			case 1: //Secao "IDE"
				ItemPersistencia = "";
				ItemPersistencia = "01" + Utils.D_PIPE + objXmlEnvio.fnGerarIde(context) +
										objXmlEnvio.fnGerarEmit(context) + 
										objXmlEnvio.fnGerarDest(CamposCOO);
				return fnGravarPersistencia("01", ItemPersistencia, context);
			case 2: //Secao "PRODUTO"
				// Counters advance before the key is built, so the key and the line carry the new
				// item number. The total rises alongside and is lowered again only by
				// fnRemoverLinhaPersistencia.
				fnIncrementarContadorItens();
				fnIncrementarTotalItens();
				String ChaveItem = "02" + Utils.D_PIPE + getContadorItens2String();
				ItemPersistencia = "";
				ItemPersistencia = "02" + Utils.D_PIPE + getContadorItens2String() + Utils.D_PIPE +
										objXmlEnvio.fnGerarDet(CamposCOO, context);
				return fnGravarPersistencia(ChaveItem, ItemPersistencia, context);
			case 3: //Secao "TOTAL"
				ItemPersistencia = "";
				ItemPersistencia = "03" + Utils.D_PIPE + objXmlEnvio.fnGerarTotal(CamposCOO, context);
				return fnGravarPersistencia("03", ItemPersistencia, context);
			case 4: //Secao "TRANSPORTE"
				ItemPersistencia = "";
				ItemPersistencia = "04" + Utils.D_PIPE + objXmlEnvio.fnGerarTransp(CamposCOO, context);
				return fnGravarPersistencia("04", ItemPersistencia, context);
			case 5: //Secao "PAGAMENTO"
				// Only the payment counter advances here, as there is no payment total.
				fnIncrementarContadorPagamentos();
				String ChavePagamento = "05" + Utils.D_PIPE + getContadorPagamento2String();
				ItemPersistencia = "";
				ItemPersistencia = "05" + Utils.D_PIPE + getContadorPagamento2String() + Utils.D_PIPE +
										objXmlEnvio.fnGerarPag(CamposCOO, context);
				return fnGravarPersistencia(ChavePagamento, ItemPersistencia, context);
			case 6: //Secao "INFADICIONAIS"
				ItemPersistencia = "";
				ItemPersistencia = "06" + Utils.D_PIPE + objXmlEnvio.fnGerarInfIntermed(context) +
										objXmlEnvio.fnGerarEncerramento(CamposCOO, context) + objXmlEnvio.fnGerarInfRespTec(context);
				return fnGravarPersistencia("06", ItemPersistencia, context);
			default:
				return -1;
		}
		
	}
	
	// Possibilita pesquisar uma tag específica na persistencia em memoria
	public String fnRetornarLinhaPersistencia(String Tag, String Indice){
		
		String ChavePesquisa = Tag;
		Integer i;
		
        // A non-empty Indice is parsed as an integer and padded with %03d, so "7" looks up
        // Tag+D_PIPE+"007". A non-numeric Indice throws NumberFormatException, and an empty Indice
        // looks up the bare Tag.
        if (!Utils.fnTaVazio(Indice)){
          i = Integer.valueOf(Indice);
          ChavePesquisa = ChavePesquisa + Utils.D_PIPE + fnFormatarValor("%03d", i);
        }
        if (hmPersistencia.containsKey(ChavePesquisa)) {
          return hmPersistencia.get(ChavePesquisa);
        }
        return "";
	}
	
	// Realiza pesquisa especifica de uma tag dentro da persistencia e retorna seu valor
	public String fnRetornarValorPersistencia(String Tag, String Indice, String Campo){
		
		String ChavePesquisa = Tag;
		int i;
		
		if (!Utils.fnTaVazio(Indice)){
		      i = Integer.valueOf(Indice).intValue();
		      ChavePesquisa = ChavePesquisa + Utils.D_PIPE + fnFormatarValor("%03d", i);
		    }
		    if (hmPersistencia.containsKey(ChavePesquisa)) {
		      // Returns the text of Campo read from the stored line, or "" when the key is absent.
		      return fnRetornarValorTagXML(hmPersistencia.get(ChavePesquisa), Campo);
		    }
		    return "";
		
	}
	
	// Realiza substituicao de uma tag que eu possuo a linha por completo
	public int fnAlterarLinhaPersistencia(String Tag, String Indice, String Conteudo){

		String ChavePesquisa = Tag;
		int i;
		try{
			if (!Utils.fnTaVazio(Indice)){
				i = Integer.valueOf(Indice).intValue();
				ChavePesquisa = ChavePesquisa + Utils.D_PIPE + fnFormatarValor("%03d", i);
			}
			// Returns 1 on replacement, -1 when the key is absent, and -11 when the stored line
			// was empty; in that last case the entry stays removed. Only the map changes, not the
			// file.
			if (hmPersistencia.containsKey(ChavePesquisa)) {
		        String ValorRetornado = hmPersistencia.remove(ChavePesquisa);
		        if (!Utils.fnTaVazio(ValorRetornado)) {
		          hmPersistencia.put(ChavePesquisa, Conteudo);
		          return 1;
		        }
		        return -11;
		    }
		    return -1;
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao atualizar indice da persistencia");
		}
	}

	// Realiza substituicao de uma tag que eu possuo o valor e nao a linha por completo
	public int fnAlterarValorPersistencia(String Tag, String Indice, String Campo, String NovoValor){
		
		String ChavePesquisa = Tag;
		String ValorRetornado = "";
		int i;
		try{
			if (!Utils.fnTaVazio(Indice)){
				i = Integer.valueOf(Indice).intValue();
				ChavePesquisa = ChavePesquisa + Utils.D_PIPE + fnFormatarValor("%03d", i);
			}
			// Rewrites one tag value inside the stored line. Unlike the whole-line replacement, an
			// absent key gives -11 here.
			if (hmPersistencia.containsKey(ChavePesquisa)) {
				ValorRetornado = hmPersistencia.remove(ChavePesquisa);
				ValorRetornado = fnAlterarValorTagXML(ValorRetornado, Campo, NovoValor);
				hmPersistencia.put(ChavePesquisa, ValorRetornado);
				return 1;
			}
			return -11;
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao realizar substituicao de valor na persistencia");
		}
		
	}
	
	// Apaga o arquivo de persistencia
	public int fnApagaArquivoPersistencia(){
	    try
	    {
	      String PersistenciaPath = "Persistencia.txt";
	      
	      // Every file method here uses this path: Persistencia.txt at the external storage root.
	      File PersistenciaFile = new File(Environment.getExternalStorageDirectory(), PersistenciaPath);
	      
	      boolean resultado = PersistenciaFile.delete();
	      // delete also returns false when the file does not exist, so a missing file gives -52.
	      if (!resultado) {
	    	  return -52;
	      }
	      return 1;
	    }catch(TelleviaException ex){
	    	throw new TelleviaException(-52, "Erro ao apagar a persistencia");	
	    }
	}
	
	// Responsavel por varrer a persistencia e atualiza-la com o a informacao que esta no buffer
	public int fnAtualizarPersistencia(Context context){

		    String LinhaPersistencia = "";
		    
		    // The delete result is ignored, so a missing file does not stop the rewrite. Each line
		    // is then written through gerarArquivo in the fixed order 01, items, 03, 04, payments,
		    // 06.
		    fnApagaArquivoPersistencia();
		    
		    try{
		    	// Secao IDE
		    	LinhaPersistencia = fnRetornarLinhaPersistencia("01", "");
		    	if (!Utils.fnTaVazio(LinhaPersistencia)) {
		    		gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		    	}
		    	// Secao ITENS
		        for (int i = 1; i <= getContadorItens(); i++) {
		          LinhaPersistencia = fnRetornarLinhaPersistencia("02", i +"");
		          if (!Utils.fnTaVazio(LinhaPersistencia)) {
		            gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		          }
		        }
		        // Secao TOTAL
		        LinhaPersistencia = fnRetornarLinhaPersistencia("03", "");
		        if (!Utils.fnTaVazio(LinhaPersistencia)) {
		        	gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		        }
		        // Secao TRANSP
		        LinhaPersistencia = fnRetornarLinhaPersistencia("04", "");
		        if (!Utils.fnTaVazio(LinhaPersistencia)) {
		        	gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		        }
		        // Secao PAGAMENTO
		        for (int i = 1; i <= getContadorPagamento(); i++) {
		          LinhaPersistencia = fnRetornarLinhaPersistencia("05", i + "");
		          if (!Utils.fnTaVazio(LinhaPersistencia)) {
		        	  gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		          }
		        }
		        // Secao INFADICIONAIS
		        LinhaPersistencia = fnRetornarLinhaPersistencia("06", "");
		        if (!Utils.fnTaVazio(LinhaPersistencia)) {
		        	gerarArquivo(LinhaPersistencia, "Persistencia.txt", context);
		        }
			}catch(TelleviaException ex){
				throw new TelleviaException(-1, "Erro ao realizar atualizacao de persistencia");
			}
		    return 1;
	}
	
	// Grava o noh na persistencia
	public int fnGravarPersistencia(String Tag, String Conteudo, Context context){
		// Empty content throws with code -99 before any other check.
		if (Utils.fnTaVazio(Conteudo))
		      throw new TelleviaException(-99, "Nao existe conteudo para gerar a persistencia");
		    // The line is stored and written only when fnVerificarPersistencia reports 1. An
		    // existing key is overwritten in the map.
		    if (fnVerificarPersistencia(context) == 1)
		    {
		      hmPersistencia.put(Tag, Conteudo);
		      
		      String PersistenciaPath = "Persistencia.txt";
		      
		      gerarArquivo(Conteudo, PersistenciaPath, context);
		      return 1;
		    }
		    return -1;
	}
	
	// Leitura completa da persistencia
	public int fnLerPersistencia(){
		
		    // The map is cleared first, so a failed read leaves only the lines read up to that
		    // point.
		    hmPersistencia.clear();
		    try
		    {
		      String PersistenciaPath = "Persistencia.txt";
		      File PersistenciaFile = new File(Environment.getExternalStorageDirectory(), PersistenciaPath);

		      FileInputStream fstream = new FileInputStream(PersistenciaFile);
		      
		      BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		      try {
		      
		      String strLine;
		      String Tag = "";
		      String Campo = "";
		      while ((strLine = br.readLine()) != null){
		    	  
		    	// For three parts, the key is the first two parts joined by D_PIPE and the value
		    	// rejoins all three. Otherwise the key is the first part and the value keeps only
		    	// the first two parts, dropping any extra fields. A line without a separator,
		    	// including a blank one, throws and is reported as code -52.
		    	String arr[] = strLine.split("\\"+Utils.D_PIPE);
		    	
		    	if(arr.length == 3){
		    		Tag = arr[0] + Utils.D_PIPE + arr[1];
		    		Campo = Tag + Utils.D_PIPE + arr[2];
		    	}
		    	else{
		    		Tag = arr[0];
		    		Campo = Tag + Utils.D_PIPE + arr[1];
		    	}
		    	// A repeated key keeps the last line read.
		    	hmPersistencia.put(Tag, Campo);
		      }
		      } finally {
		        br.close();
		      }
		      return 1;
		    }
		    catch (Exception e) {
		    	throw new TelleviaException(-52,"Erro ao ler arquivo de persistencia");
			}
	}

	// Realiza remocao de uma tag
	public int fnRemoverLinhaPersistencia(String Tag, String Indice){

		    int i;
		    String ChavePesquisa = "";
		    try{
		        // An empty Indice targets the latest item, using the current item counter as the
		        // index.
		        if (!Utils.fnTaVazio(Indice))
		        {
		          Integer index = Integer.valueOf(Indice);
		          i = index.intValue();
		          ChavePesquisa = Tag + Utils.D_PIPE + fnFormatarValor("%03d", i);
		        }
		        else
		        {
		          ChavePesquisa = Tag + Utils.D_PIPE + getContadorItens2String();
		        }
		        if (hmPersistencia.containsKey(ChavePesquisa))
		        {
		          String ValorRetornado = "";
		          ValorRetornado = hmPersistencia.remove(ChavePesquisa);
		          // The total drops only when a non-empty line was removed, and the item counter
		          // is left unchanged. An empty stored line is still removed and gives -1.
		          if (!Utils.fnTaVazio(ValorRetornado))
		          {
		            fnSubtrairTotalItens();
		            return 1;
		          }
		          return -1;
		        }
		        return -11;
		    }catch(TelleviaException ex){
		    	throw new TelleviaException(-1, "Erro ao remover indice da persistencia");
		    }
	}

	// Realiza remocao de uma tag dentro da persistencia
	public int fnRemoverValorPersistencia(String Tag, String Indice, String Campo){

		    int i;
		    String ChavePesquisa = "";
		    
		    String tagAbertura = "<" + Campo + ">";
		    String tagFechamento = "</" + Campo + ">";
		    try{
		        if (!Utils.fnTaVazio(Indice))
		        {
		          Integer index = Integer.valueOf(Indice);
		          i = index.intValue();
		          ChavePesquisa = Tag + Utils.D_PIPE + fnFormatarValor("%03d", i);
		        }
		        else
		        {
		          ChavePesquisa = Tag;
		        }
		        if (hmPersistencia.containsKey(ChavePesquisa)) {
		          String ValorRetornado = hmPersistencia.remove(ChavePesquisa);
		          String Retorno = "";
		          
		          // String.replace drops every occurrence of open tag, current value and close
		          // tag, using the value fnRetornarValorTagXML reads. The entry is put back and 1
		          // is returned even when nothing matched.
		          Retorno = ValorRetornado.replace(tagAbertura + fnRetornarValorTagXML(ValorRetornado, Campo) + tagFechamento, "");
		          
		          hmPersistencia.put(ChavePesquisa, Retorno);
		          return 1;
		        }
		        return -11;
		    }catch(TelleviaException ex){
		    	throw new TelleviaException(-1, "Erro ao realizar remocao de valor na persistencia");	
		    }
		
	}

	public int fnVerificarPersistencia(Context context){
		
		String StatusCF = "";
	    try
	    {
	      StatusCF = Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context);
	      // The map is reloaded only when the status is other than 0, 5 or 6 and the map is empty.
	      // For 0, 5 or 6 the result is 1 even with an empty map.
	      if ((!StatusCF.equals("0")) && (!StatusCF.equals("5")) && (!StatusCF.equals("6")) && (fnVerificarPersistenciaMemoria() != 1))
	      {
	        // If fnLerPersistencia cannot read the file, its exception is rethrown here as code
	        // -52.
	        fnLerPersistencia();
	        if (fnVerificarPersistenciaMemoria() != 1){
	          return -52;
	        }
	      }
	      
	      return 1;
		}catch(TelleviaException ex){
			throw new TelleviaException(-52, "Erro ao verificar persistencia");	
		}
	}
	
	public int fnVerificarPersistenciaMemoria(){
	    // Returns -1 for an empty map and 1 otherwise.
	    if ((hmPersistencia.isEmpty()) || (hmPersistencia.size() <= 0)) {
	      return -1;
	    }
	    return 1;
	}
	
	public int fnZerarPersistenciaMemoria(){
		try{
		    // Clears the map and counters but leaves Persistencia.txt in place, so
		    // fnVerificarPersistencia can reload it later.
		    hmPersistencia.clear();
		    fnZerarContadores();
		    return 1; 
		}
		catch(TelleviaException ex){
			throw new TelleviaException(-1, "Nao foi possivel descarregar a persistencia em memoria");	
		}
	}
}
