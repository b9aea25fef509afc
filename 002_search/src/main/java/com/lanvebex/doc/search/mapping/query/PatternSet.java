/*
 * Typed linked list of strings that adds no behavior of its own.
 */
package com.lanvebex.doc.search.mapping.query;

import java.util.LinkedList;

public class PatternSet extends LinkedList<String>
{
}
