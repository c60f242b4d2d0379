package com.garbeno.common.shared;

/**
 * The hash table the applets keep their maps in.
 */
public class CSSHashtable extends java.util.Hashtable
{
}
