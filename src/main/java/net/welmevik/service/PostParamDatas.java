/*
 * Ordered list of form fields that is turned into one UTF-8 URL-encoded body.
 */
package net.welmevik.service;

import java.util.ArrayList;
import java.util.Iterator;

public class PostParamDatas {
	private ArrayList<PostParamData> postParamDataList = new ArrayList<PostParamData>();

	public void addParamData(PostParamData postParamData) {
		postParamDataList.add(postParamData);
	}
	
	/**
	 * Post用のstringパラメータとする。パラメータは以下の形式でエンコードされる。
	 *     name=value&name=value
	 */
	public String getParamStringsUTF8() {
		String result="";
		for (Iterator<PostParamData> i = postParamDataList.iterator(); i.hasNext();){
			PostParamData postParamData = i.next();
			result += postParamData.makeMessageURLEncode2UTF8();
		}
		// Each pair ends with '&', so the last one is stripped: "a=1&b=2&" becomes "a=1&b=2", and
		// an empty list gives "".
		result = result.replaceAll("&$", "");
		return result;
	}

	/**
	 * Returns the live list, which StringEntityCreator sorts and appends to.
	 */
	public ArrayList<PostParamData> getPostParamDataList() {
		return postParamDataList;
	}
}
