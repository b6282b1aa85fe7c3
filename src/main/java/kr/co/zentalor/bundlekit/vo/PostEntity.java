/*
 * Plain mutable row object with a getter and setter per field and no checks on set. The three
 * strings start null and both flags start false until a caller fills them. The same instance
 * carries the list's display state alongside the postcode data.
 */
package kr.co.zentalor.bundlekit.vo;

/**
 * One postcode row: zip code, address and English address, with the list's favorite and English
 * line flags.
 */
public class PostEntity {
	private String zipcode = null;
	private String address = null;
	private String addressEng = null;
	private boolean favorite = false;
	private boolean viewAddressEng = false;

	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddressEng() {
		return addressEng;
	}
	public void setAddressEng(String addressEng) {
		this.addressEng = addressEng;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public boolean isViewAddressEng() {
		return viewAddressEng;
	}
	public void setViewAddressEng(boolean viewAddressEng) {
		this.viewAddressEng = viewAddressEng;
	}
}
