/*
 * Supplies JavaBeans introspection data for MessageBarApplet: its bean descriptor, no icon, and
 * the superclass's BeanInfo as additional info, so inherited properties are included.
 */
package com.garbeno.applets.toolbar;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MessageBarAppletBeanInfo extends SimpleBeanInfo{

	/**
	 * Returning null lets the Introspector find this class's properties by reflection.
	 */
	public PropertyDescriptor[] getPropertyDescriptors(){
		return null;
	}
	
	public BeanDescriptor getBeanDescriptor(){
		return new BeanDescriptor(beanClass);
	}
	
	public Image getIcon(int iconKind){
		return null;
	}
	
	public BeanInfo[] getAdditionalBeanInfo(){
		try{
			BeanInfo[] b = new BeanInfo[1];
       		// A failure to introspect the superclass is rethrown as an Error.
       		Class superClass = beanClass.getSuperclass();
        		b[0] = Introspector.getBeanInfo(superClass);
        		return b;
        	} catch (IntrospectionException e) {
        		throw new Error(e.toString());
		}
	}

	/**
	 * The class is looked up by name once and cached in the static field for later instances; a
	 * failed lookup becomes a NoClassDefFoundError.
	 */
	private final Class beanClass = (cachedMessageBarAppletClass==null) ? (cachedMessageBarAppletClass = classForName("com.garbeno.applets.toolbar.MessageBarApplet")) : cachedMessageBarAppletClass;
	static Class cachedMessageBarAppletClass;
	static Class classForName(String className) {
		try {
			return(Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
