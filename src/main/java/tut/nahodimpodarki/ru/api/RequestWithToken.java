/*
 * Adds the session token from Config, read as each request object is built.
 */
package tut.nahodimpodarki.ru.api;

import tut.nahodimpodarki.ru.Config;

public class RequestWithToken extends BaseRequest {
    private final String token = Config.getConfig().getToken();

    public RequestWithToken(String name) {
        super(name);
    }
}
