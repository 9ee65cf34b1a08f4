/*
 * Callback that RequestContainer.setResponse invokes, on HTTPConnector's worker thread, once a
 * reply or failure is recorded.
 */
package tut.nahodimpodarki.ru.http;

/**
 * Интерфейс ResponseListener
 */
public interface ResponseListener {
	public void Response(RequestContainer rc);
}
