/*
 * An Error subclass with no members of its own, so throwing it bypasses ordinary Exception
 * handlers.
 */
package com.lanvebex.doc.search.html.swingparser;

public class StopParsingError extends Error
{

}
