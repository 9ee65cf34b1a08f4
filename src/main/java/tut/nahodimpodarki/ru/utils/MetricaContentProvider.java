/*
 * Extends the Yandex Metrica content provider and adds no behavior of its own.
 */
package tut.nahodimpodarki.ru.utils;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
