/*
 * Serializable holder for a recipient's name, mobile number, region codes and street address. It
 * has only setters, so its values are read back only through reflection-based serialization.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

/**
 * 团购下单的收货人信息，Gson 序列化为 memberAddressEntity
 */
public class AddressEntity implements Serializable {

	private static final long serialVersionUID = 4783129076415201653L;
	private String receiver;
	private String receivercellphone;
	/**
	 * Province, city and district are stored as code strings, not as display names.
	 */
	private String provincecode;
	private String citycode;
	private String districtcode;
	private String address;

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setReceivercellphone(String receivercellphone) {
		this.receivercellphone = receivercellphone;
	}

	public void setProvincecode(String provincecode) {
		this.provincecode = provincecode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public void setDistrictcode(String districtcode) {
		this.districtcode = districtcode;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
