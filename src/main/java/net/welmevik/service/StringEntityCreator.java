/*
 * Builds a form-encoded request body, first signing the fields with an HMAC-SHA1 that is appended
 * as one more field.
 */
package net.welmevik.service;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaDigester;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

import org.apache.http.entity.StringEntity;

public class StringEntityCreator {
	private static final String TAG = "StringEntityCreator";
	protected class PostParamComparator implements Comparator<PostParamData> {
		public int compare(PostParamData p1, PostParamData p2) {
			return p1.getName().compareTo(p2.getName());
		}
	}
	/**
	 * Returns null if building the entity throws. It also modifies ppd by sorting it and adding
	 * the HMAC field.
	 */
	public StringEntity create(PostParamDatas ppd) {
		StringEntity stringentity = null;
		try {
			addHMAC(ppd);
			stringentity = new StringEntity(ppd.getParamStringsUTF8());
			stringentity.setChunked(false);
			stringentity.setContentType(Constants.CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringentity; 
	}
	

	/**
	 * Sorts the fields by name in place, then concatenates name=value with no separator or
	 * encoding. For example, b=2 and a=1 give "a=1b=2". The HMAC field is added after hashing, so
	 * it is not part of the signed text.
	 */
	private void addHMAC(PostParamDatas ppd) {
		Collections.sort(ppd.getPostParamDataList(), new PostParamComparator());
		String target = "";
		for (Iterator<PostParamData> i = ppd.getPostParamDataList().iterator(); i.hasNext();){
			PostParamData pd = i.next();
			target+=pd.getName() + "=" + pd.getValue();
		}
		FmaLogger.put(Level.DEBUG, TAG, "target is " + target);
    	String hmac = FmaDigester.hash_hmac(Constants.HMAC_SHA1, target);
		ppd.addParamData(new PostParamData(Constants.HMAC, hmac));
	}
}
