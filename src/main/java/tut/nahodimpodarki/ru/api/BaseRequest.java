/*
 * Common request envelope carrying the API method name and version 1.
 */
package tut.nahodimpodarki.ru.api;

public class BaseRequest {
    private String name;
    private final int ver = 1;
    public BaseRequest(String name) {
        this.name = name;
    }

}
