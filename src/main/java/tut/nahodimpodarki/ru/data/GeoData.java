package tut.nahodimpodarki.ru.data;

import tut.nahodimpodarki.ru.api.Section;

/**
 * Регион из словаря vid 13: имя и tid, как у раздела.
 */
public class GeoData extends Section {

	public GeoData(String name, int tid) {
		super(name, tid);
	}
}
