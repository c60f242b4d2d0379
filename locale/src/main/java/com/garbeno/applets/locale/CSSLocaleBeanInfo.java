package com.garbeno.applets.locale;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 *
 * This class is an extension of the SimpleBeanInfo class, adding additional BeanInfo for the superclass.
 */
public class CSSLocaleBeanInfo extends SimpleBeanInfo {
	/**
	 * The class type of this bean.
	 */
	private final Class beanClass = com.garbeno.applets.locale.CSSLocale.class;
	/**
	 * Used to get additional Bean information for the superclass.
	 *
	 * @return an array of BeanInfo for the superclass
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
    	// Adds the superclass's bean info so its properties appear alongside this class. A failed
    	// introspection is rethrown as an Error.
    	try {
        	BeanInfo[] retVal = { Introspector.getBeanInfo( beanClass.getSuperclass() ) };
        	return retVal;
        } catch (IntrospectionException ex) {
        	throw new Error(ex.toString());
		}
	}
	/**
	 * Used to get the bean information for this class.
	 *
	 * @return an instance of the BeanDescriptor for this class
	 */
	public BeanDescriptor getBeanDescriptor() {
		return new BeanDescriptor( beanClass );
    }
	/**
	 * Get an icon to used to represent the bean in various situations.<br>
	 * In this case no icon image is being returned!
	 *
	 * @param iconKind the kind of image to return
	 * @return a <code>null</code>
	 */
	public Image getIcon( int iconKind ) {
    	// No icon is provided for any kind.
    	return null;
    }
	/**
	 * Used to get the properties information for this class.
	 *
	 * @return a <code>null</code>
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Returning null lets the Introspector find properties by reflection.
		return null;
	}
}
