/*
 * Serializable name and value pair; with no serialVersionUID declared, Java computes one from the
 * class shape.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;

public class WifiType implements Serializable {
	public String name;
	public String value;

	public WifiType() {
	}

	public WifiType(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
