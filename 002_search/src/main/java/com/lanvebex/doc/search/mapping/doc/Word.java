package com.lanvebex.doc.search.mapping.doc;

import com.lanvebex.doc.search.trace.TraceHandler;

// Gere un mot present dans un module.

public class Word {

	protected String id;
	/**
	 * The tree map orders this word's references by rate, and the hashtable finds each reference's
	 * current rate by id. Both must hold the same references.
	 */
	protected RatedReferenceTreeMap ratedReferenceTreeMap;
	protected RatedReferenceHashtable ratedReferenceHashtable;
	
	// Methods -----------------------------------------------------------------

	// Constructor
	public Word(String id) {
		super();

		this.id = id;
		this.ratedReferenceTreeMap = new RatedReferenceTreeMap();
		this.ratedReferenceHashtable = new RatedReferenceHashtable();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public RatedReferenceTreeMap getRatedReferenceTreeMap() {
		return ratedReferenceTreeMap;
	}
	
	public RatedReferenceHashtable getRatedReferenceHashtable() {
		return ratedReferenceHashtable;
	}
	
	public void addReference(Reference reference, String rate, TraceHandler traceHandler) {
		
		// Cherche dans la Hashtable si la reference est deja contenue dans la TreeMap.
		String hashtableId = reference.getId();
		RatedReference ratedReferenceInHashtable = this.ratedReferenceHashtable.get(hashtableId);
		
		// Reference existe deja. Augmente le taux.
		if (ratedReferenceInHashtable != null) {
			// Rates add up. For example, a stored "1.0" plus a new "0.5" is stored again as "1.5".
			float rateValue = ratedReferenceInHashtable.getRateValue();
			
			// Enleve l'element TreeMap et le Hashtable
			String treeMapId = ratedReferenceInHashtable.getRate() + ":" + hashtableId;
			RatedReference ratedReferenceInTreeMap = this.ratedReferenceTreeMap.get(treeMapId);
			if (ratedReferenceInTreeMap != null) {
				this.ratedReferenceTreeMap.remove(treeMapId);
			}
			// Both old entries are removed before re-adding, because the tree map key changes with
			// the rate.
			this.ratedReferenceHashtable.remove(hashtableId);
			
			// Calcule la nouvelle note
			rateValue = rateValue + Float.parseFloat(rate);
	
			// Ajoute un nouvel element a la TreeMap et le Hashtable
			this.ratedReferenceTreeMap.add(reference, String.valueOf(rateValue));
			this.ratedReferenceHashtable.add(reference, String.valueOf(rateValue));
		} else {
			this.ratedReferenceTreeMap.add(reference, rate);
			this.ratedReferenceHashtable.add(reference, rate);
		}	

	}

	@Override
	public String toString() {
		return new StringBuffer(
				id
				).toString();
	}
	
}
