/*
 * Embeds a barcode scanner in a caller's FrameLayout. inicializar parses an optional
 * '@SCAN(name=value;...)' string into a TelleviaConfigScanner, and the constructor adds a
 * SurfaceView, a viewfinder and a status text to the container and creates a TelleviaDecoder.
 * lerCodigoDeBarrasAssincrono opens the camera through the static CameraManager on that surface
 * and starts decoding. finalizarLeitura, also run when the surface is destroyed, stops decoding
 * and closes the camera. Failures return -1 or null unless the configuration asks for them to be
 * thrown.
 */
package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.tellevia.framework.mobile.camera.dependencies.ISendHandler;
import br.com.tellevia.framework.mobile.camera.dependencies.ViewfinderView;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;
import br.com.tellevia.framework.mobile.ExceptionMessageAppender;

/**
 * Implements SurfaceHolder.Callback to stop reading when the surface goes away; the created and
 * changed callbacks do nothing.
 */
public class TelleviaScanner implements SurfaceHolder.Callback, ISendHandler {
	
	private Activity parentAct;
	private SurfaceView surface;
	private FrameLayout container;
	private TextView statusView;
	private ViewfinderView viewfinderView;
	private TelleviaDecoder decoder;
	private Handler lerCodigoHandler;
	private TelleviaConfigScanner conf;
	private String nomeFachada;
	/**
	 * Marks a read in progress; lerCodigoDeBarrasAssincrono checks and sets it under objSync, so a
	 * second call does not open the camera again.
	 */
	private boolean hasSurface;
	/**
	 * Static, so every scanner instance in the process shares this lock.
	 */
	private static Object objSync = new Object();
	
	/**
	 * Views are added as surface, viewfinder, status, so in the FrameLayout the status text is
	 * drawn on top.
	 */
	private TelleviaScanner(Activity parentAct, FrameLayout container, String nomeFachada, TelleviaConfigScanner conf) {
		super();
		this.nomeFachada = nomeFachada;
		log(1, "Faz novo Scanner");
		this.hasSurface = false;
		this.parentAct = parentAct;
		this.conf = conf;
		this.container = container;
		decoder = new TelleviaDecoder(this, conf);
		 CameraManager.init(this.parentAct.getApplication(), container, this.conf);

		statusView = new TextView(this.parentAct, null);
		viewfinderView = new ViewfinderView(this.parentAct);
		surface = new SurfaceView(this.parentAct);
	    SurfaceHolder surfaceHolder = surface.getHolder();
	    surfaceHolder.addCallback(this);
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		container.addView(surface);
		container.addView(viewfinderView);
		container.addView(statusView);
		statusView.setTextColor(0xFFFFFFFF);
		statusView.setGravity(Gravity.CENTER_HORIZONTAL);
		log(16, "Novo Scanner criado!");
	}

	public static TelleviaScanner inicializar(Activity act, FrameLayout container, String nomeFachada, String parametros){
		try {
			// A null name falls back to SCANNER, the same default as the two-argument overload.
			nomeFachada = nomeFachada == null ? "SCANNER" : nomeFachada;
			TelleviaConfigScanner overwriter = initConfs(parametros, new TelleviaConfigScanner());
			return new TelleviaScanner(act, container, nomeFachada, overwriter);
		} catch (TelleviaScanException e){
			// On a parse error the raw string is searched for TRATAEXCECAO. If the text after the
			// first '=' that follows it starts with TRUE in any case, the error is rethrown;
			// otherwise null is returned. For '@SCAN(TRATAEXCECAO=true)' that text is 'true)',
			// which matches.
			int tratarExcecao = parametros.indexOf("TRATAEXCECAO");
			if (tratarExcecao != -1) {
				String resultadoConfTrataExcecao = parametros.substring(tratarExcecao);
				int equal = resultadoConfTrataExcecao.indexOf("=");
				resultadoConfTrataExcecao = resultadoConfTrataExcecao.substring(equal + 1);
				if (resultadoConfTrataExcecao.toUpperCase().startsWith("TRUE")) {
					throw e;
				}
			}
		} catch (Exception e) {
			// Any other failure is wrapped in a TelleviaException under the same test.
			int tratarExcecao = parametros.indexOf("TRATAEXCECAO");
			if (tratarExcecao != -1) {
				String resultadoConfTrataExcecao = parametros.substring(tratarExcecao);
				int equal = resultadoConfTrataExcecao.indexOf("=");
				resultadoConfTrataExcecao = resultadoConfTrataExcecao.substring(equal + 1);
				if (resultadoConfTrataExcecao.toUpperCase().startsWith("TRUE")) {
					throw new TelleviaException(ExceptionMessageAppender.append(e,
							new StringBuilder("Nao pode construir o Scaner.[CAUSE : "), "]"));
				}
			}
		}
		return null;
	}
	
	public static TelleviaScanner inicializar(Activity act, FrameLayout container){
		return inicializar(act, container, "SCANNER", "");
	}
	
	public static TelleviaScanner inicializar(Activity act, FrameLayout container, String nomeFachada){
		return inicializar(act, container, nomeFachada, "");
	}
	
	/**
	 * Applies the new parameters to the current conf object, so earlier settings stay unless
	 * overwritten. An active read is stopped first and restarted with the last handler once the
	 * decoder and CameraManager have been rebuilt.
	 */
	public int confParametros(String parametros){
		try {
			conf = initConfs(parametros, conf);
			boolean reLerCodigo = false;
			if(decoder.isDecoding()){
				finalizarLeitura();
				reLerCodigo = true;
			}
			decoder = new TelleviaDecoder(this, conf);
			 CameraManager.init(this.parentAct.getApplication(), container, this.conf);
			if(reLerCodigo){
				this.lerCodigoDeBarrasAssincrono(lerCodigoHandler);
			}
			return 0;
		} catch (TelleviaScanException e){
			if (conf.trataExcecao) {
				throw e;
			}
		} catch (Exception e) {
			if (conf.trataExcecao) {
				throw new TelleviaException(ExceptionMessageAppender.append(e,
						new StringBuilder("Falha na configuracao de parametros.[CAUSE : "), "]"));
			}
		}
		return -1;
	}
	 
	
	private static TelleviaConfigScanner initConfs(String parametros, TelleviaConfigScanner returnValue){
		
		String[] parametrosTeste;
		String tempParametros;
		String[] nomeParametrosValores;
		
		
		if(!parametros.equals("")){
			if(!parametros.startsWith("@")){
				throw new TelleviaScanException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
			}
			
			int inicio = parametros.indexOf("@SCAN");
			
			if(inicio == -1){
				throw new TelleviaScanException("Identificador de Scan nao encontrado!");
			}
			String parsed = parametros.substring(inicio);
			if(parsed.indexOf("(") == -1 || parsed.indexOf(")") == -1){
				throw new TelleviaScanException("Formatacao incorreta. Nao foi identificado o " +
						"'(' e o ')' que delimitam o identificador de configuracao @SCAN");
			}
			
			tempParametros = parsed.substring(0, parsed.indexOf(")") + 1);
			
			parametrosTeste = tempParametros.split("@SCAN|\\(|\\)|;");
			
			if(parametrosTeste.length < 3){
				throw new TelleviaScanException("Nao foi encontrado parametros para o identificador @SCAN." +
						" Pelo menos um deve ser configurado.");
			} else {
				for(int i = 2; i < parametrosTeste.length; i++){
					if(!parametrosTeste[i].trim().equals("")){
						// Each entry needs exactly one '=': 'A=1=2' and an empty entry such as the
						// one in 'A=1;;B=2' are rejected. Names are upper-cased and trimmed;
						// values are only trimmed.
						nomeParametrosValores = parametrosTeste[i].split("=");
						if(nomeParametrosValores.length == 2){
							returnValue.defineConfiguracao(nomeParametrosValores[0].toUpperCase().trim(), 
									nomeParametrosValores[1].trim());
						} else {
							throw new TelleviaScanException("Parametro de inicializacao incorreto! " +
									"Cheque o parametro " + (i - 1) + " do identificador @SCAN.");
						}
					} else {
						throw new TelleviaScanException("Parametro de inicializacao incorreto! " +
								"Cheque o parametro " + (i - 1) + " do identificador @SCAN.");
					}
				}
			}
		}
		return returnValue;
	}
	
	private void log(int mode_demo_log, String texto){
		Log.d(this.nomeFachada,texto);	
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Ends the read when the surface goes away, so a new read must call
	 * lerCodigoDeBarrasAssincrono again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		finalizarLeitura();
		
	}

	public int finalizarLeitura(){
		try {
			// Cleared first, so the next lerCodigoDeBarrasAssincrono opens the camera again even
			// if a later step throws.
			hasSurface = false;
			if(decoder != null)
				decoder.stopDecoding();
			if(CameraManager.get() != null)
				CameraManager.get().closeDriver();
			viewfinderView.drawResultBitmap(null);
			return 0;
		} catch (Exception e) {
			if (conf.trataExcecao) {
				throw new TelleviaException(ExceptionMessageAppender.append(e,
						new StringBuilder("Falha na finalizacao da leitura.[CAUSE : "), "]"));
			}
		}
		return -1;
	}
	
	public int lerCodigoDeBarras(String[] nomeAtributos, String[] valorAtributos){
		return -1;
	}
	
	/**
	 * Returns 0 both when the camera opens now and when a read is already active. The rotation is
	 * read from the display at the time of the call.
	 */
	public int lerCodigoDeBarrasAssincrono(Handler viewHandle) {
		try {
			log(256, "Lendo Assincronamente...");
			// Stored before the lock, so even a call that finds a read already active replaces the
			// handler that getCallBackHandle returns.
			lerCodigoHandler = viewHandle;
			synchronized (objSync) {
				if (!hasSurface) {
					hasSurface = true;
					resetStatusView();
					log(256, "Iniciando Camera...");
					WindowManager windowManager = parentAct.getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					int rotation = display.getRotation();
					// CameraManager is initialised again here only when its static instance is
					// missing.
					if (CameraManager.get() == null)
						 CameraManager.init(this.parentAct.getApplication(), container, this.conf);
					
					CameraManager.get().openDriver(rotation, surface.getHolder());
					log(256, "Iniciando Decode...");
					decoder.startDecoding();
				}
			}
			return 0;
		} catch (Exception e) {
			// The camera did not open: the next call tries again.
			hasSurface = false;
			if (conf.trataExcecao) {
				throw new TelleviaException(ExceptionMessageAppender.append(e,
						new StringBuilder("Falha na inicializacao da leitura.[CAUSE : "), "]"));
			}
		}
		return -1;
	}
	
	public void resetStatusView(){
		statusView.setText("Pronto para Ler o Codigo de barras...");
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);	
	}

	/**
	 * Resumes after a result without reopening the camera; startDecoding builds a handler only if
	 * the previous one was stopped.
	 */
	public void continueLeitura(){
	    resetStatusView();
		decoder.startDecoding();
		viewfinderView.drawViewfinder();
	}
	
	public Handler getCallBackHandle(){
		return lerCodigoHandler;
	}
	
	public CameraManager getCameraManager(){
		return CameraManager.get();
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Activity getParentActivity() {
		return parentAct;
	}
	
	public void setStatusText(String txt){
		statusView.setText(txt);
	}
	
	/**
	 * Returns the decoder's handler, which is null while no handler is held; TelleviaDecoder posts
	 * its result message there.
	 */
	public Handler getHandler(){
		return decoder.getHandler();
	}

	public TelleviaDecoder getDecode() {
		return decoder;
	}
	
	/**
	 * Redraws only while the decoder holds a handler.
	 */
	public void drawViewfinder(){
		if(decoder.isDecoding()){
			viewfinderView.drawViewfinder();
		}
	}


}
