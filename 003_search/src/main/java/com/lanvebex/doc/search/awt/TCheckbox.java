/*
 * An empty Checkbox subclass that adds no behaviour.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Checkbox;

public class TCheckbox extends Checkbox
{

}
