/*
 * Static app settings plus a helper that scans one directory for saved results.
 * collectResultImages walks the directory entries from last to first and appends to the shared
 * resultPaths list each file larger than 1024 bytes whose name starts with result_ and whose path
 * contains .jpg, .png or .jpeg.
 */
package com.di.zoomhdcamera.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class Glob {

	public static String folderName = ""; // Change Your Folder Name

	public static String appName = "hd4kultra";
	public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.camera&hl=en"; //Change PlayStore Url
	public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Developer"; //Change DeveloperStore Url
	public static String policyUrl = "http://policy.example/admin/policy.html"; // Change Policy Url

	public static int maxResults = 17;

	/**
	 * Nothing here clears this list, so scanning the same folder twice adds its paths again.
	 */
	public static ArrayList<String> resultPaths = new ArrayList<>();

	public static void collectResultImages(File file) {
		File fileArray[] = file.listFiles();
		if (fileArray != null) {
			// listFiles returns entries in no guaranteed order, so walking backwards does not by
			// itself mean newest first.
			for (int i = fileArray.length - 1; i >= 0; i--) {
				String absoluteFilePath = fileArray[i].toString();
				File f = new File(absoluteFilePath);
				Log.d(f.length() + "", f.length() + "");
				if (f.length() > 1024) {
					// The extension check runs on the whole path, so a folder name containing .jpg
					// also passes; a file of exactly 1024 bytes is rejected.
					if (f.getName().startsWith("result_")
							&& (f.toString().contains(".jpg")
							|| f.toString().contains(".png") || f
							.toString().contains(".jpeg"))) {

						resultPaths.add(absoluteFilePath);
						Log.e("XXXXXXXXXX","XXXXXXXXXXXXXXX"+resultPaths);
					}
				} else {
					Log.i("Invalid Image", "Delete Image");
				}

				System.out.println(absoluteFilePath);
			}
		} else {
			System.out.println("Empty Folder");
		}
	}
}
