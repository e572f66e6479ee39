/*
 * Counts clicks per business id in a shared synchronized map and uploads them as one string.
 * businessOnClick adds to a key and getCountString flattens the map to "key~count#key~count".
 * sendCount builds a daily md5 token, reads the model name and hands everything to
 * TerData.sendData. sendCountSyn runs that upload on an AsyncTask and zeroes the counters on the
 * main thread when the reply is "0".
 */
package com.cylalix.wicity.common;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cylalix.ter.TerData;
import com.cylalix.ter.md5;
import com.cylalix.wicity.core.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CountTool {
	private static final String TAG = CountTool.class.getSimpleName();
	
	// Clicks count on the main thread while the upload reads and resets on a worker thread, so
	// both lock this map.
	public static Map<String,Integer> accumulator = Collections.synchronizedMap(new HashMap<String,Integer>());
    
	/**
	 * Only values are zeroed and keys are kept, so later strings still list every id as "id~0". A
	 * put on an existing key does not change the HashMap's structure, so the keySet iterator keeps
	 * working.
	 */
	public static void reset(){
		synchronized (accumulator) {
			Iterator<String> itr = accumulator.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                accumulator.put(key, new Integer(0));        	
            }
		}
	}
	
	/**
	 * Each entry adds "key~value#", then the trailing '#' is cut off. For example {a=3, b=1} gives
	 * "a~3#b~1", in HashMap order rather than click order.
	 */
	public static String getCountString(){
		String s = "";
		synchronized (accumulator) {
			Iterator<String> itr = accumulator.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                Integer val = accumulator.get(key);
                s += key.toString()+"~"+val.toString()+"#";
            }
		}
        // An empty map leaves s as "", and without this guard substring(0, -1) would throw.
        if (!StringUtil.isNullOrWhitespaces(s))
        	s = s.substring(0,s.length()-1);
        return s;
	}
    
    public static void businessOnClick(String businessId){
        synchronized (accumulator) {
            // The read, increment and put share one lock, so two clicks can't both read the same
            // old count. An unseen id starts at 0 and is stored as 1.
            Integer countValue = accumulator.get(businessId);
            if (countValue == null)
                countValue = 0;
            int sum = countValue.intValue() + 1;
            accumulator.put(businessId, sum);
        }
    }
    
    public static String sendCount(String phone, String cityCode) {  
    	 SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");  
         String strtodate = dateformat.format(new Date());
         // The token is the md5 of a fixed prefix plus today's "yyyy-MM-dd" in the device's time
         // zone, so it changes each calendar day.
         String tmpverify = "STAT_VERIFY_SALT"+strtodate;
         
		 md5 hasher = new md5(); 	
		 tmpverify = hasher.md5s(tmpverify);	
		 
         TerData terData = new TerData();
         String coutString = getCountString();
         // Spaces become hyphens, so "Nexus One" is sent as "Nexus-One".
         String type = Build.MODEL.replace(" ", "-");
         return terData.sendData(phone, cityCode, coutString, tmpverify, type, "10086");
    }   
    
    public static void sendCountSyn(String phone, String cityCode){
    	// Returns at once; sendCount runs on the task's worker thread and onPostExecute runs on
    	// the main thread.
    	SendTask sendTask = new SendTask(phone, cityCode);
    	sendTask.execute();
    }
    
    static class SendTask extends AsyncTask<Void, Void, String> {
    	String phone;
    	String cityCode;
    	SendTask(String phone, String cityCode){
    		this.phone = phone;
    		this.cityCode = cityCode;
    	}
        @Override
        protected String doInBackground(Void... params) {
            return sendCount(phone, cityCode);
        }
        @Override
        protected void onPostExecute(String result) {
            // Only an exact "0" reply clears the counters; any other reply keeps them for the next
            // upload.
            if (result.equals("0")) {
                Log.e(TAG, result);
                reset();
            }
            super.onPostExecute(result);
        }
    }
}
