package net.welmevik.service;

import java.net.URLEncoder;

/**
 * pairをStringで持っているクラス.
 *
 */
public class PostParamData {
	String name = "";
	String value = "";

	public PostParamData(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * POSTパラメータを作る
	 * ・文字コード表をUTF8に変更
	 */
	public String makeMessageURLEncode2UTF8() {
		String msg = "";
		try {
			msg += URLEncoder.encode(getName(), "UTF-8") + "=";
			msg += URLEncoder.encode(getValue(), "UTF-8") + "&";
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}
	
	/**
	 * POSTパラメータを作る
	 * ・文字コード表をSJISに変更
	 */
	public String makeMessageURLEncode2SJIS() {
		String msg = "";
		try {
			msg += URLEncoder.encode(getName(), "Shift-JIS") + "=";
			msg += URLEncoder.encode(getValue(), "Shift-JIS") + "&";
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}
}
