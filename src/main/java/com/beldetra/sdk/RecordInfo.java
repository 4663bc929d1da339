/*
 * Plain data holder with five public integer counters and five public lists of untyped objects,
 * and no behavior.
 */
package com.beldetra.sdk;

import java.util.ArrayList;

public class RecordInfo 
{
	
	public  int recordstcount;
	public  int recordhzcount;
	public  int recordspcount;
	public  int recordpacount;
	public  int recordjzcount;
	public  ArrayList <Object> lysp;
	public  ArrayList <Object> lypa;
	public  ArrayList <Object> lyhz;
	public  ArrayList <Object> lyst;
	public  ArrayList <Object> lyjz;
	
	
	
}
