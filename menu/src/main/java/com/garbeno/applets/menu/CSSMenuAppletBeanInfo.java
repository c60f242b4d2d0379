/*
 * Describes CSSMenuApplet to the JavaBeans Introspector with a plain bean descriptor, no own
 * property list or icon, and the superclass's introspected info as additional bean info.
 */
package com.garbeno.applets.menu;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CSSMenuAppletBeanInfo extends SimpleBeanInfo {

	public BeanInfo [] getAdditionalBeanInfo ( ) {
    	try {
   		BeanInfo [] result = new BeanInfo[1];
   		// Any introspection failure on the superclass is rethrown as an Error carrying the
   		// exception text.
   		result[0] = Introspector.getBeanInfo (beanClass.getSuperclass());
    		return result;
    	} catch (IntrospectionException e) {
    		throw new Error (e.toString ());
    	}
  	}
	
    public BeanDescriptor getBeanDescriptor ( ) {
    	BeanDescriptor bd = new BeanDescriptor (beanClass);
    	return bd;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors ( ) {
    	// Returning null makes the Introspector discover properties by reflection.
    	return null;
   		
    }
    
    public Image getIcon (int iconKind) {
	return null;
    }

    private final Class beanClass = CSSMenuApplet.class;
}
