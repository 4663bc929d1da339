/*
 * Empty public class with no fields, constructors or methods.
 */
package com.beldetra.sdk;

public class RecordListenerimp 
{
}
