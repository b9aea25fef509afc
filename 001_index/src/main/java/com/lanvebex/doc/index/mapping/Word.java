/*
 * Pairs a word string with a Double rate. setRate adds to the current rate rather than replacing
 * it, then rounds to one decimal. Equality needs both the same id and the same rate.
 */
package com.lanvebex.doc.index.mapping;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * <p>The Word class.</p>
 */
public class Word {
    //Attribute
    //The word
    protected String id;
    //The word rate
    protected Double rate;

    /**
     * <p>Constructor.</p>
     * 
     * @param id The id attribute
     */
    public Word(String id, Double rate) {
            this.id = id;
            this.rate = rate;
    }

    public String getId() {
            return this.id;
    }

    public void setId(String id) {
            this.id = id;
    }

    public Double getRate() {
            return this.rate;
    }

    public void setRate(Double rate) {
            // The rate accumulates; for example, 1.2 plus 0.35 gives 1.55, which the next step
            // rounds half-up to 1.6.
            this.rate += rate;
            // Building the BigDecimal from the double's string form rounds the printed decimal
            // value, not its binary expansion.
            BigDecimal temp = new BigDecimal("" + this.rate);
            this.rate = temp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public String toString() {
            StringBuffer sb = new StringBuffer( "[" + id + "," + rate + "]" );
            return sb.toString();
    }

    public boolean equals( Word word ) {
            // Objects.equals lets null rates match, but the argument's id must not be null.
            return word.getId().equals( id ) && Objects.equals( word.getRate(), rate );
    }

    @Override
    public boolean equals( Object o ) {
            if ( o instanceof Word ) {
                    return equals( (Word) o );
            }
            return false;
    }
}
