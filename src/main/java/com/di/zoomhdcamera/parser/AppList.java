/*
 * Holds one entry of a promoted-app list, a name, a link and an icon link, which AppListJSONParser
 * fills from the keys application_name, application_link and icon_link.
 */
package com.di.zoomhdcamera.parser;

public class AppList {

	
	private String applicationName;
	private String applicationLink;
	private String iconLink;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationLink() {
		return applicationLink;
	}

	public void setApplicationLink(String applicationLink) {
		this.applicationLink = applicationLink;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}
	

}
