/*
 * A Robolectric shadow of DexFile. The constructor ignores its file name, and entries() returns
 * the dotted name of each .class file found under the class directory that holds ChannelItem.
 */
package com.torverix.community;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.torverix.community.database.ChannelItem;

import dalvik.system.DexFile;

/**
 * Host part: Robolectric has no dex files, so Sugar's DexFile scan for its tables lists the app's
 * compiled classes instead (registered in robolectric.properties).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() throws URISyntaxException {
		// This resource path of ChannelItem's class file is what gets cut off the end of its URL
		// to find the class root.
		String name = "/" + ChannelItem.class.getName().replace('.', '/') + ".class";
		String url = ChannelItem.class.getResource(name).toURI().getPath();
		// For example, root/com/torverix/community/database/ChannelItem.class becomes root.
		File root = new File(url.substring(0, url.length() - name.length()));
		List<String> names = new ArrayList<String>();
		list(root, "", names);
		return Collections.enumeration(names);
	}

	private static void list(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable entry or a non-directory, and such an entry
		// adds no names.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				list(f, prefix + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				// Removing six characters strips ".class"; nested classes keep their $ names, such
				// as Outer$Inner.
				names.add(prefix + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
