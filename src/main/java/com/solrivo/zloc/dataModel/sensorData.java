/*
 * Keeps one Wi-Fi network's signal samples in arrival order and computes recent averages from
 * them. Each sample is appended with a level and a time in milliseconds, and prunesamples drops
 * old ones from the front. The averaging methods pad missing samples with fixed values, so a short
 * history pushes the average toward -100 and the deviation up.
 */
package com.solrivo.zloc.dataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class sensorData
{
	public String SSID;
	public String BSSID; 
	
	
	private class sample
	{
		int level;  
		long time;		
	}
	
	private List<sample> Samples = new ArrayList<sample>();
	
	public void addwifisample(int level, long time)
	{
		sample s  = new sample();
		s.level = level;
		s.time = time;		
		Samples.add(s);
	}
	
	/**
	 * Stops at the first sample younger than n seconds, so it relies on samples being added in
	 * time order; e.g. n=5 at time 12000 removes samples stamped 7000 or earlier.
	 */
	public void prunesamples(int n,long time)
	{		
		Iterator<sample> iter = Samples.iterator();
		while(iter.hasNext())
		{
			sample s = iter.next();
			if(time - s.time < 1000*n)
			{
				break;
			}
			iter.remove();
		}		
	}
	
	public int lastwifi()
	{
		return (Samples.size() > 0) ? Samples.get(Samples.size()-1).level : 0 ;		
	}
	
	public long lastwifitime()
	{
		return (Samples.size() > 0) ? Samples.get(Samples.size()-1).time : 0;
	}
	
	public int totalsamples()
	{		
		return Samples.size();
	}
	
	public int totalsamples(int length,long time)
	{
		int count = 0;
		for(sample s : Samples)
		{
			if(time - s.time < 1000*length)
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the time of the samplesize-th newest sample, or the time of the oldest when fewer
	 * exist; an empty list throws.
	 */
	public long gettimeatsample(int samplesize)
	{
		return (Samples.size() - samplesize >= 0) ? Samples.get(Samples.size()- samplesize).time : Samples.get(0).time;
	}
	
	/**
	 * Averages up to maxsamples levels inside the time window, newest first, and fills the
	 * shortfall with -100; e.g. maxsamples 4 with levels -60 and -70 gives (-130-200)/4 = -82.5.
	 */
	public double nsampleaverage(long starttime,long endtime,int maxsamples)
	{
		double total = 0.0;
		int count = 0;
		for(int i=Samples.size()-1;i>=0;i--)
		{
			sample s = Samples.get(i);
			if(s.time <= endtime && s.time >= starttime && count < maxsamples)
			{
				total += s.level;
				count++;
			}
			if(count >= maxsamples || s.time < starttime)break;
		}
		
		for(int i=0; i < maxsamples - count ;i++)
		{
			total += -100.0;
		}
		
		return total/maxsamples;	
	}
	
	public double nsampleaveragedeviation(int maxsamples)
	{
		double total = 0.0;
		int count = 0;
		long starttime = gettimeatsample(maxsamples);
		long endtime = lastwifitime();
		double avg = nsampleaverage(starttime,endtime,maxsamples);
		
		for(int i=Samples.size()-1;i>=0;i--)
		{
			sample s = Samples.get(i);
			if(s.time <= endtime && s.time >= starttime && count < maxsamples)
			{
				total += Math.abs(avg - s.level);
				count++;
			}
			if(count >= maxsamples || s.time < starttime)break;
		}
		for(int i=0; i < maxsamples - count ;i++)
		{
			total += 100.0;
		}
		return total/maxsamples;	
	}
	
	/**
	 * Unlike nsampleaverage, this counts every sample under length seconds old with no cap, so
	 * count can exceed samplesize.
	 */
	public double nsecondaverage(int length,long time, int samplesize)
	{
		double total = 0.0;
		int count = 0;
		for(sample s : Samples)
		{
			if(time - s.time < 1000*length)
			{
				total +=  s.level;
				count++;
			}
		}
		
		for(int i=0; i < samplesize - count ;i++)
		{
			total += -100;
		}
		
		return total/samplesize;	
	}

	
}
