/*
 * Lets XStream read and write boolean values as text, parsing loosely and always writing "true" or
 * "false".
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

public class BooleanConverter extends AbstractSingleValueConverter
{
  @Override
  public boolean canConvert(Class type)
  {
	  boolean res = false;
	  if( type.equals(boolean.class) || type.equals(Boolean.class))
		  res = true;
	  return res;
  }
  
  @Override
  public Object fromString(String str)
  {
    // Only "false", "0" or "no" in any case give false, so "NO" is false while "1" or "yes" are
    // true.
    return !(str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0") || str.equalsIgnoreCase("no"));
  }
  
  @Override
  public String toString(Object obj)
  {
	  Boolean val = (Boolean)obj;
	  String res = null;
	  // A null Boolean writes null instead of failing when the value is unboxed.
	  if( obj != null ) {
		  res = val ? "true" : "false";
	  }
	  return res;
  }
}
