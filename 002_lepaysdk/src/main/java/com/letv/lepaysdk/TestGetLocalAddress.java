/*
 * Returns an override address read from files/lds.cfg in the data directory of a separately
 * installed package, falling back to addr whenever the package, the file or a suitable line is
 * absent or reading fails.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TestGetLocalAddress {
	
	public static String getLocalAddress(Context ctx,String addr) {
		BufferedReader bufr = null;
		try {
			PackageManager manager = ctx.getPackageManager();
			ApplicationInfo ai = manager.getApplicationInfo("com.letv.lepay.ChangeServerAddress", PackageManager.GET_META_DATA);
			String path = ai.dataDir + "/files/lds.cfg";
			File con = new File(path);
			if(con.exists()){
				bufr = new BufferedReader(new FileReader(con));
				String line = null;
				while((line = bufr.readLine()) != null){
					// Only the first line counts: an http or https URL is returned, and anything
					// else gives addr.
					if((!"".equals(line) && line.startsWith("http://")) || line.startsWith("https://") ){
						return line;
					}else{
						return addr;
					}
				}
				return addr;
			}else{
				return addr;
			}
		} catch (Exception e) {
			return addr;
		}finally{
			try {
				if(bufr != null){
					bufr.close();
				}
			} catch (Exception e) {
			}
		}
	}

}
