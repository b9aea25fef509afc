package com.lanvebex.doc.search.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
* Some utility static functions
*/
public class Utils {

  /**
   * Ignores null and swallows IOException from close, so it can run during cleanup without
   * throwing a second exception.
   */
  public static void closeSafe(InputStream iStream) {
    if (iStream == null) return ;
    try {iStream.close();} catch (IOException ioe) {}
  }
    
  public static void closeSafe(OutputStream oStream) {
    if (oStream == null) return ;
    try {oStream.close();} catch (IOException ioe) {}
  }

  public static void closeSafe(Socket s) {
    if (s == null) return ;
    try {s.close();} catch (IOException ioe) {}
  }
    
  public static interface IComparator {
    public int compare(Object obj1,Object obj2);
  }
    
  public static class StringComparator implements IComparator {
    public int compare (Object o1,Object o2) {
      return ((String)o1).compareTo((String)o2) ;
    }
  }
    
  public static class IntComparator implements IComparator {
    public int compare (Object o1,Object o2) {
      return ((Integer)o1).compareTo((Integer)o2);
    }
  }
    
  /**
  * Sort an array with the quick sort algorithm
  * The String and Integer classes are automatically handled
  */
  public static void sort(Object[] objects) {
    // Only arrays whose runtime type is String[] or Integer[] get sorted. Any other array,
    // including null, is left as it is.
    if (objects instanceof String[])
      sort(objects,new StringComparator());
    else if (objects instanceof Integer[])
          sort(objects,new IntComparator());
  }
  
  public static void sort(Object[] objects, IComparator ctrl) {
    // Null, empty or one-element arrays are already in order.
    if ((objects == null) || (objects.length <= 1)) return;
    quickSort(objects,ctrl,0,objects.length -1);
  }
  
  private static void quickSort(Object[] dataTab, IComparator ctrl,int low,int high) {  
    int i = low;
    int j = high;
    Object x = null;
    // At least 2 values to sort
    if (j > i) {
      // Middle element as reference
      x = dataTab[(i + j) / 2];
      
      while(i <= j) {
        // Look for smaller value on left 
        while (i < high && ctrl.compare(dataTab[i],x) < 0) {
          i++;
        }
        
        // Look for bigger value on right
        while (j > low && ctrl.compare(dataTab[j],x) > 0) {
          j--;
        }
        
        // Unfinished ?
        if (i <= j) {
          // Elements equal to x are swapped too and both indices move, so the loop advances even
          // when many values equal x.
          swap(dataTab,i,j);
          i++;
          j--;
        }
      }
      
      // Vertical separator for next sort
      if (low < j) {
        // After the loop j < i. Entries low..j are not greater than x and entries i..high are not
        // smaller, so each side is sorted on its own.
        quickSort(dataTab,ctrl,low,j);
      }
      if (i < high) {
        quickSort(dataTab,ctrl,i,high);
      }
    } // end if j > i
    // Normal end
    return;
  }
  
  private static void swap(Object[] t,int i,int j) {
    Object temp;
    temp = t[i];
    t[i] = t[j];
    t[j] = temp;
  }
  
}
