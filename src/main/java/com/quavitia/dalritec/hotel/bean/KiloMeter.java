/*
 * Holds one distance choice: its kilo label, its value string and whether it is currently checked,
 * all set by the constructor and changeable later.
 */
package com.quavitia.dalritec.hotel.bean;

public class KiloMeter {

	private String kilo;
	private boolean isChecked;
	private String value;

	/**
	 * The third argument sets the initial checked state.
	 */
	public KiloMeter(String kilo, String value, boolean boo) {
		this.kilo = kilo;
		this.value = value;
		this.isChecked = boo;
	}

	public String getKilo() {
		return kilo;
	}

	public void setKilo(String kilo) {
		this.kilo = kilo;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
