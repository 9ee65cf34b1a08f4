package tut.nahodimpodarki.ru.api;

/**
 * Общие поля ответа сервера: status ("ok" при успехе) и текст ошибки.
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
