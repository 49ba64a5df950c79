/*
 * Empty base class that StrokeInfo and ImageInfo both extend.
 */
package com.cylazo.diodraw;

public abstract class ObjectInfo {
}
