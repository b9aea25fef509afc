package com.lanvebex.doc.index.mapping.glossary;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Set of GlossaryDefine(s), unique with id
 */
public class GlossaryDefineSet extends TreeSet<GlossaryDefine> {

	private static final long serialVersionUID = 6372497635267712456L;

	/**
	 * ctor
	 */
	public GlossaryDefineSet() {
		// The TreeSet keeps words unique and sorted by id through GlossaryDefineComparator, not
		// through equals.
		super(new GlossaryDefineComparator());
	};

	/**
	 * @param gd
	 * @return true if the set contains the arg gd (its refs are then merged into the existing one)
	 */
	protected boolean containsOrUpdate(GlossaryDefine gd) {
		if (gd != null) {
			Iterator<GlossaryDefine> gdi = iterator();
			while (gdi.hasNext()) {
				GlossaryDefine nextGlossaryDefine = gdi.next();
				if (nextGlossaryDefine.equals(gd)) {
					nextGlossaryDefine.getGlossaryRefSet().addAll(gd.getGlossaryRefSet());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds one ref for each module name in gf and adds the word. Returns false when gf is null
	 * or the word was already present.
	 */
	public boolean add(GlossaryFile gf) {
		if (gf != null) {
			GlossaryDefine gd = new GlossaryDefine(gf.getWord());

			// The string is split on runs of spaces, so "A  B" gives A and B. A leading space
			// gives an empty first name.
			String[] moduleNames = gf.getModuleMulti().split(" +");

			// Each single space becomes a comma, so "x y" gives "x,y". A double space gives
			// "x,,y".
			String brands = gf.getBrand().replaceAll(" ", ",");

			for (String moduleName : moduleNames) {
				GlossaryRef gr = new GlossaryRef();

				gr.setLang(gf.getLang());
				gr.setFullPath(gf.getFullPath());
				gr.setModule(moduleName);
				gr.setBrand(brands);

				// A repeated module name with the same path collapses into one ref.
				gd.getGlossaryRefSet().add(gr);
			}

			if (!containsOrUpdate(gd)) {
				super.add(gd);
				return true;
			}
		}
		return false;
	}
}
