package tut.nahodimpodarki.ru.api;

/**
 * The fields of every reply: status ("ok" on success) and the error text.
 */
public class BaseResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
