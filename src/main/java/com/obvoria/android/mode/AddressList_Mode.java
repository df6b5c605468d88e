/*
 * Plain holder for one shipping address. It keeps a contact name and phone, the street address and
 * a default marker. Province, city and area are each kept as both a numeric id and a display name.
 */
package com.obvoria.android.mode;

/**
 * 收货地址
 */
public class AddressList_Mode {
	/**
	 * The address id, which is 0 until set.
	 */
	private int addressId;
	private String name;
	private String phone;
	/**
	 * Each region's id and name are set separately and nothing here keeps them in step, so whoever
	 * fills one must fill the other.
	 */
	private int provinceId;
	private String province;
	private int cityId;
	private String city;
	private int areaId;
	private String area;
	private String address;
	/**
	 * Held as text rather than a boolean, and its values come only from callers.
	 */
	private String defaultAddress;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
}
