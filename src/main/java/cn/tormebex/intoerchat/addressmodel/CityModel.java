package cn.tormebex.intoerchat.addressmodel;

/**
 * One city of a province in assets/province_data.xml.
 */
public class CityModel {
	private String name;

	public CityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
