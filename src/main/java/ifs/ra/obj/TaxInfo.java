package ifs.ra.obj;

/**
 * A tax line of a workfile ("tax_info"): net value and value with VAT.
 */
public class TaxInfo {
	private String code = "";
	private String description = "";
	private double value = 0;
	private double value_with_vat = 0;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValue_with_vat() {
		return value_with_vat;
	}

	public void setValue_with_vat(double value_with_vat) {
		this.value_with_vat = value_with_vat;
	}
}
