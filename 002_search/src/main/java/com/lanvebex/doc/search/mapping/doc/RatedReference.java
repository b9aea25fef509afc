/*
 * Pairs a reference id with a rate kept as a string, plus an id built as rate:refid that sorted
 * maps use as key.
 */
package com.lanvebex.doc.search.mapping.doc;

public class RatedReference {

	protected String id;
	protected String refid;
	protected String rate;
	
	public RatedReference(String refid, String rate){
		super();

		this.id = rate + ":" + refid;
		this.refid = refid;
		this.rate = rate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getRefid() {
		return refid;
	}

	public void setRefid(String refid) {
		// Both setters rebuild id so it keeps matching rate and refid.
		this.refid = refid;
		this.id = rate + ":" + refid;
	}
	
	public String getRate() {
		return rate;
	}
	
	public void setRate(String rate) {
		this.rate = rate;
		this.id = rate + ":" + refid;
	}

	public float getRateValue() {
		// Throws NumberFormatException if rate is not a number.
		float rateValue = Float.parseFloat(rate);
		return rateValue;
	}
	
	@Override
	public String toString() {
		return new StringBuffer(
				id + ";"
				).toString();
	}
}
