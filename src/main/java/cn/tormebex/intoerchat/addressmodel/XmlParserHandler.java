package cn.tormebex.intoerchat.addressmodel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_data.xml: each province element holds its city elements, both
 * named by their "name" attribute.
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel currentProvince;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("province")) {
			currentProvince = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(currentProvince);
		} else if (qName.equals("city")) {
			currentProvince.getCityList().add(new CityModel(attributes.getValue("name")));
		}
	}
}
