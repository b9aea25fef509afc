/*
 * Typed linked list of raw "key:value" query token strings; adds no behavior.
 */
package com.lanvebex.doc.search.mapping.query;

import java.util.LinkedList;

public class TokenSet extends LinkedList<String>
{
}
