package tut.nahodimpodarki.ru.data;

public class GeoData {
	private String name;
	private int tid;

	public GeoData(String name, int tid) {
		this.name = name;
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public int getTid() {
		return tid;
	}
}
