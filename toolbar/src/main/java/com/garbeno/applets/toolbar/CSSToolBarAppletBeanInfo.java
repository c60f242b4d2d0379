/*
 * Describes the toolbar applet class to bean introspection. The bean class is loaded once by name
 * into a static cache that all instances share. The descriptor wraps that class, and the
 * superclass's introspected info is returned as additional info. Icon and property lookups return
 * null, so the introspector works these out by its own analysis.
 */
package com.garbeno.applets.toolbar;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CSSToolBarAppletBeanInfo extends SimpleBeanInfo {
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // A failed introspection of the superclass is rethrown as an Error rather than
            // returned empty.
            return new BeanInfo[] { Introspector.getBeanInfo(this.beanClass.getSuperclass()) };
        } catch (IntrospectionException introspectionException) {
            throw new Error(introspectionException.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(this.beanClass);
    }

    public Image getIcon(int nIconKind) {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return null;
    }

    /**
     * The first instance loads the class and stores it in the static field; later instances reuse
     * the cached class.
     */
    private final Class beanClass = (cachedAppletClass == null)
            ? (cachedAppletClass = loadClass("com.garbeno.applets.toolbar.CSSToolBarApplet"))
            : cachedAppletClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    static Class cachedAppletClass;
}
