/*
 * Orders result items by termsFound descending, then rate descending, then file link ascending by
 * String.compareTo; it returns 0 when either item is null or when all three keys match.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Comparator;

public class ResultSetItemComparator implements Comparator<ResultSetItem>
{

    @Override
    public int compare(ResultSetItem o1, ResultSetItem o2) {
        int i=0;
        if ((o1 != null) && (o2 != null)) 
        {
            double firstRst = o1.getRate();
            double secondRst = o2.getRate();
            String firstFL = o1.getFileLink();
            String secondFL = o2.getFileLink();
            // Both scores are compared with exact double equality. For example, with equal
            // termsFound, rates of 3.0 and 1.0 give -1, so the first item sorts earlier.
            if(o1.termsFound == o2.termsFound){
	            if (firstRst == secondRst)
	            {
	                if (firstFL.equals(secondFL))
	                {
	                    i = 0;
	                } else {
	                    i = firstFL.compareTo(secondFL);
	                }
	            } else {
	                if (firstRst < secondRst) 
	                {
	                    i = 1;
	                } else if (firstRst > secondRst) {
	                    i = -1;
	                } else {
	                	i = -1;
	                }
	            }
            }
            else if(o1.termsFound > o2.termsFound) {
            	i = -1;
            }
            else if(o1.termsFound < o2.termsFound){
            	i = 1;
            }
        }        

        return i;
    }
    
}
