/*
 * Sends HTTP requests on one background worker thread that a lazily created single instance owns.
 * Callers queue RequestContainer objects through SendRequest, and the worker takes them in order.
 * For each request it opens a connection with the container's URL and method, attaches cookies,
 * writes any POST data and reads the body as text. It hands the text back through setResponse,
 * which calls the container's listener on the worker thread. A non-200 status or any exception
 * gives a null response, and shutdown stops the worker after the requests already queued.
 */
package tut.nahodimpodarki.ru.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import tut.nahodimpodarki.ru.MainActivity;

/**
 * Класс HTTPConnector, для работы с HTTP-запросами
 */
public class HTTPConnector {
	protected HttpURLConnection m_connector;
	protected Thread senderThread = null;
	protected HTTPChannel sender = null;
	
	CookieManager cookieManager = new CookieManager();

	/**
	 * Конструктор
	 */
	private HTTPConnector() {
		// The queue must exist before the thread starts, so Initialize runs before start. The
		// worker then blocks on the empty queue until the first request arrives.
		sender = new HTTPChannel();
		sender.Initialize();
		senderThread = new Thread(sender);
		senderThread.start();
	}
	
	/**
	 * Created on the first getInstance call, which also starts the worker thread.
	 */
	private static HTTPConnector instance;

	/**
	 * Queued by shutdown; the worker stops when it takes it. The queue holds no null.
	 */
	private static final RequestContainer SHUTDOWN = new RequestContainer();
	
	/**
	 * Получить экземпляр объекта класса HTTPConnector
	 * @return HTTPConnector
	 */
	public static HTTPConnector getInstance(){
		if(instance == null){
			instance = new HTTPConnector();
		}
		return instance;
	}
			
	/**
	 * Отправить запрос на сервер
	 * @param rc - RequestContainer
	 * @return result - result of send query
	 */
	public boolean SendRequest(RequestContainer rc) {
		// The boolean only says whether the request was queued. The server's reply comes later
		// through the container's listener.
		return sender.Send(rc);
	}
	
	/**
	 * Удалить куки
	 */
	public void clearCookies() {
		cookieManager.clear();
	}
	
	/**
	 * Завершение работы
	 */
	public void shutdown() {
		try {
			// The sentinel joins the queue behind any pending requests, so those are still sent.
			// join then blocks the caller until the worker returns.
			sender.Send(SHUTDOWN);
			senderThread.join();
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
		}
	}
	
	/**
	 * Класс HTTPChannel
	 */
	class HTTPChannel implements Runnable{
		BufferedInputStream	input		= null;
	    LinkedBlockingQueue<RequestContainer> sendQueue = null;
	    
	    /**
	     * Внутренний метод класса
	     * @return true
	     */
	    protected boolean init() {
	    	return true;
	    }
	    
	    /**
	     * Инициализация
	     * @return result - result of init
	     */
	    public boolean Initialize() {
			sendQueue = new LinkedBlockingQueue<RequestContainer>();
			return init();
		}
	    
	    protected void writeRequest(BufferedOutputStream bos, RequestContainer rc) {
			if (bos != null && rc != null) {
				try {
					String writeData = rc.getPostData();
					if (writeData != null) {
						bos.write(writeData.getBytes("UTF-8"));
					}
				} catch (Exception ex) {
					Log.e(MainActivity.TAG, "", ex);
				}
			} else Log.e(MainActivity.TAG, "bos: " + bos + ", rc: " + rc);
		}
	    
	    protected Object getContent(URLConnection urlc) {
			Object ret = null;
			try {
				InputStream is = urlc.getInputStream();
				String enc = urlc.getHeaderField("Encoding");
				String encode = "UTF-8";
				// Only a header value of exactly "UTF-16" switches decoding to little-endian
				// UTF-16. Any other value, or no header, decodes as UTF-8.
				if (enc != null && enc.equals("UTF-16")) {
					encode = "UTF-16LE";
				}
				
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = is.read(buffer)) > 0) {
					bytes.write(buffer, 0, size);
				}
				ret = new String(bytes.toByteArray(), encode);
			} catch (Exception ex) {
				Log.e(MainActivity.TAG, "", ex);
			}
			return ret;
		}
	    
	    @Override
		public void run() {
			while (true) {
				RequestContainer rc = null;
				try {
					rc = sendQueue.take();
					// Compares references, so only the SHUTDOWN instance ends the loop. A
					// separately built empty container is treated as a normal request.
					if (rc == SHUTDOWN) {
						Log.e(MainActivity.TAG, "Shutdown.");
						return;
					}
					URL url = rc.getURL();
					Log.i(MainActivity.TAG, "URL: " + url.toString());
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setRequestMethod(rc.getMethod());
					cookieManager.setCookies(connection);
					
					// Output has to be enabled before connect for getOutputStream to be usable
					// later.
					if (rc.getMethod().equals("POST")) connection.setDoOutput(true);
					connection.connect();
					
					if (rc.getPostData() != null) {
						BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
						writeRequest(bos, rc);
						bos.flush();
						bos.close();
					}
					// On any status other than 200 the body is not read and cookies are not
					// stored. The listener receives null.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						connection.disconnect();
						rc.setResponse(null);
						continue;
					}
					
					String response = (String)getContent(connection);
					Log.i(MainActivity.TAG, "Response in HTTPConnector: " + response);
					rc.setResponse(response);
					// Cookies are saved only after a 200 reply whose body has been read.
					cookieManager.storeCookies(connection);
					if (connection != null) connection.disconnect();
					
				} catch	(Exception ex) {
					Log.e(MainActivity.TAG, "", ex);
					// The listener is still notified here, with null, so callers learn of the
					// failure.
					rc.setResponse(null);
				}
			}
		}
	    
	    /**
	     * Отправить запрос на сервер, добавить в очередь
	     * @param rc - RequestContainer
	     * @return result - result of request
	     */
	    public boolean Send(RequestContainer rc) {
			boolean bRet = true;

			try {
				// The queue is created without a capacity limit, so put normally returns at once.
				// It gives false only when the thread is interrupted.
				sendQueue.put(rc);
			} catch (InterruptedException ex) {
				bRet = false;
				Log.e(MainActivity.TAG, "", ex);
			}
			return bRet;
		}
	    
	}
	
}
