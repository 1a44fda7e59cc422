/*
 * Reflection-based XStream converter narrowed to one class: it writes fields the standard
 * reflective way but claims only Program2.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;

public class ObjectReflectionConverter extends ReflectionConverter {

		public ObjectReflectionConverter (Mapper mapper, ReflectionProvider reflectionProvider) {
		  super(mapper, reflectionProvider);
	    }

		@Override public boolean canConvert(Class type) {
        	// Identity comparison, so subclasses of Program2 are not matched.
        	return type == Program2.class;
		}

}
