/*
 * Serves as the base class for the package's XML messages and as the static gateway through which
 * they are read and written, using one shared XStream instance. getXStream builds that instance on
 * first use with a name coder, a mapper that skips unknown elements, a boolean converter and a
 * whitelist of readable types. fromXml, fromReader and toXml each lock the instance, register the
 * target class's annotations and then convert, turning failures into null. readStream and readFile
 * load whole text inputs as UTF-8 strings.
 */
package com.bravara.dvblink_common;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.CachingMapper;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Scanner;

public class XmlSerializer {
	/**
	 * Shared by all callers, so annotations and aliases registered for one class stay in effect
	 * for every later call.
	 */
	static private XStream xstream = null;

	static private XStream getXStream() {
		if (xstream == null) {
			// With "_" as the escape replacement, underscores in aliases such as server_name are
			// read and written as a single underscore instead of being doubled. "ddd" replaces $
			// in names.
			XmlFriendlyNameCoder nameCoder = new XmlFriendlyNameCoder("ddd", "_");
			xstream = new XStream(new XppDriver(nameCoder)){
				@Override
				protected MapperWrapper wrapMapper(MapperWrapper next) {
					return new MapperWrapper(next) {
						@Override
						public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
							try {
								return definedIn == Object.class && realClass(fieldName) == null
										? false : true;
							} catch (CannotResolveClassException e) {
								e.printStackTrace();
							}
							return false;
						}
					};
				}    			
			};
			// Registered only when the instance is first built, and it then applies to every later
			// read and write.
			xstream.registerConverter(new BooleanConverter());
			// Permissions start from nothing allowed; only null, primitives, String, collections,
			// maps and types under com.bravara are accepted when reading.
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] { String.class });
			xstream.allowTypeHierarchy(Collection.class);
			xstream.allowTypeHierarchy(Map.class);
			xstream.allowTypesByWildcard(new String[] { "com.bravara.**" });
		}
		return xstream;
	}
	
	public static Object fromReader(HierarchicalStreamReader reader, Class<?> clz){
		// Locking the shared instance keeps this thread's annotation registration and unmarshal
		// from interleaving with another thread's registrations.
		synchronized (getXStream()) {
			try {
				// Annotations must be processed first so that the reader's element names map to
				// clz's aliases.
				getXStream().processAnnotations(clz);
				// The class of the result follows the reader's root element name, not clz. Any
				// failure is logged and turns into null.
				return xstream.unmarshal(reader);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Serializer", "deserialize error", e);
			}
		}
		return null;
	}
	
	/**
	 * The root element is read as clz, also when other classes share its alias (channels, ...).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromXml(String xml, Class<T> clz) {
		synchronized (getXStream()) {
			try {
				getXStream().processAnnotations(clz);
				XStreamAlias root = clz.getAnnotation(XStreamAlias.class);
				if (root != null) {
					// Re-registers the root name for clz, so it wins over an earlier class with
					// the same alias, such as ServerInfo after ServerEndpoint for server_info. The
					// mapper cache is then flushed because it may still hold the earlier
					// name-to-class result.
					getXStream().alias(root.value(), clz);
					((CachingMapper) getXStream().getMapper().lookupMapperOfType(CachingMapper.class)).flushCache();
				}
				// Null, empty or unparsable input throws, lands in the catch below and makes the
				// method return null.
				return (T) getXStream().fromXML(xml);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Serializer", "deserialize error", e);
			}
		}
		return null;
	}
	
	static public String readStream(InputStream is) {
		Scanner s = null; 
	    try {
	    	s = new Scanner(is, "UTF-8");
	        // \A matches only the start of the input, so next() returns the whole stream as one
	        // token. An empty stream throws NoSuchElementException, which is caught here and gives
	        // null.
	        return s.useDelimiter("\\A").next();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	        return null;
	    } finally {
	       try {
	    	   // s is null if the Scanner constructor failed, and the inner catch absorbs the
	    	   // resulting exception.
	    	   s.close();
	       }catch(Exception ex) {}
	    }
	}
	
	static public String toXml(Object object) {
		synchronized (getXStream()) {
			try {
				Class<?> clz = object.getClass();
				// The getXStream() call in the synchronized header has already built xstream, so
				// the field can be used directly here.
				xstream.processAnnotations(clz);
				String xml=getXStream().toXML(object); 
				// toXML writes only the element tree, so the XML declaration is prepended by hand.
				xml = "<?xml version='1.0' encoding='utf-8'?>\n"+xml;
				return xml;
			} catch (AbstractReflectionConverter.DuplicateFieldException e) {
				System.out.println(e.getMessage());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		return null;
	}
	
	static public String readFile(String path) {
		FileInputStream fis = null;
		Scanner s = null; 
	    try {
	    	fis = new FileInputStream(path);
	    	s = new Scanner(fis, "UTF-8");
	        // Same whole-input delimiter as readStream. Only a missing file is caught here. An
	        // empty file lets NoSuchElementException reach the caller, and both resources are
	        // still closed in finally.
	        return s.useDelimiter("\\A").next();
	    } catch (FileNotFoundException ex) {
	    	ex.printStackTrace();
	        return null;
	    } finally {
	       try {
	    	   fis.close();
	       }catch(Exception ex) {}
	       try {
	    	   s.close();
	       }catch(Exception ex) {}
	    }
	}
}
