/*
 * Keeps app id and package name pairs in an XML file. Its root InstallInfos holds one InstallInfo
 * element per entry, with app_id and install_package children. initInstallInfoFile must run first:
 * it fixes the static filePath, remembered in preferences, and writes an empty root when the file
 * is missing. Every read or change parses the whole file again through loadDocument, and changes
 * edit that DOM and write it all back with a default Transformer. Parse and write failures are
 * printed or logged, not thrown.
 */
package com.bririzo.offer.utils;

import android.content.Context;
import android.util.Xml;

import com.bririzo.offer.data.IntStringPair;
import com.bririzo.offer.storage.OfferPreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class InstallInfoStore {
	private static final String tag = InstallInfoStore.class.getSimpleName();
	/**
	 * Empty until setFilePath supplies the first non-empty path; every DOM load and write goes to
	 * this one file.
	 */
	private static String filePath = "";

	/**
	 * remove one install info from file
	 * 
	 * @param appId
	 */
	public static void removeInstallInfo(int appId) {
		Document doc = loadDocument();

		NodeList nodeList = doc.getElementsByTagName("app_id");
		// The NodeList is live: after a removal the next element moves to index i, so i steps back.
		for (int i = 0; i < nodeList.getLength(); i++) {
			String text = nodeList.item(i).getFirstChild().getTextContent();
			int itemAppId = Integer.parseInt(text);
			// An appId of zero or less matches nothing, yet the file is still rewritten below;
			// every matching entry is removed, not only the first.
			if (appId > 0 && appId == itemAppId) {
				Node node = nodeList.item(i).getParentNode();
				// As written here, the root is the document's first child, so removing the
				// InstallInfo there drops both of its children.
				doc.getFirstChild().removeChild(node);
				i--;
				Logger.debug(tag,
						"remove this info from file,appId: " + appId);
			}
		}

		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = transFactory.newTransformer();

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filePath));

			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * add one install info to file
	 * 
	 * @param packageName
	 */
	public static void addInstallInfo(int appId, String packageName) {
		try {
			// No existing entry is checked, so adding the same appId twice stores two entries.
			Document doc = loadDocument();

			NodeList rootNode = doc.getElementsByTagName("InstallInfos");
			Element installInfoElement = doc.createElement("InstallInfo");

			// create app_id node
			Element appIdElement = doc.createElement("app_id");
			Node appIdValue = doc.createTextNode(String.valueOf(appId));
			appIdElement.appendChild(appIdValue);

			// create install_package node
			Element installPackageElement = doc.createElement("install_package");
			Node installPackageValue = doc.createTextNode(packageName);
			installPackageElement.appendChild(installPackageValue);

			installInfoElement.appendChild(appIdElement);
			installInfoElement.appendChild(installPackageElement);

			// Appends under the first InstallInfos element, so the new entry comes last in
			// document order.
			rootNode.item(0).appendChild(installInfoElement);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transFactory.newTransformer();

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filePath));
			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initInstallInfoFile(Context context) {
		if (StringUtils.isEmpty(OfferPreferenceManager.getResendFilePath())) {
			// The path is chosen once and persisted, so later runs keep using the same file.
			String filePath = AppUtils.getResendDir(context).getPath() + File.separator
					+ "installInfos.xml";
			OfferPreferenceManager.setResendFilePath(filePath);
		}

		// Reads back from preferences so that a path saved by an earlier run is used; setFilePath
		// ignores it if the field is already set.
		setFilePath(OfferPreferenceManager.getResendFilePath());
		if (!FileUtils.fileExists(filePath)) {
			// Writes an empty root; its boolean result is not checked here.
			createInstallInfoFile();
		}
	}

	public static void setFilePath(String path) {
		// The first non-empty path wins; later calls cannot redirect the store.
		if (StringUtils.isEmpty(filePath))
			filePath = path;
	}

	public static boolean hasInstallInfos() {
		boolean hasInstallInfos = false;

		Document doc = loadDocument();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName("InstallInfos");
			// Any child node counts, including whitespace text, so true does not guarantee that an
			// InstallInfo element exists.
			if (nodeList != null && nodeList.item(0).hasChildNodes()) {
				hasInstallInfos = true;
			}
		}

		return hasInstallInfos;
	}

	/**
	 * get all installinfos from file
	 */
	public static ArrayList getInstallInfos() {
		Document doc = loadDocument();

		NodeList nodeList = doc.getElementsByTagName("InstallInfo");
		ArrayList<IntStringPair> installInfos = new ArrayList<IntStringPair>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			IntStringPair pair = new IntStringPair();

			// Pairs the i-th app_id with the i-th install_package in document order, which lines
			// up only while each InstallInfo holds exactly one of each.
			String appIdStr = doc.getElementsByTagName("app_id").item(i)
					.getFirstChild().getNodeValue();
			int appId = Integer.parseInt(appIdStr);
			pair.setNumber(appId);

			String installPackageInfo = doc
					.getElementsByTagName("install_package").item(i)
					.getFirstChild().getNodeValue();
			pair.setText(installPackageInfo);

			installInfos.add(pair);
		}

		return installInfos;
	}

	private static boolean createInstallInfoFile() {
		boolean creationSuccess = true;
		// create or reset an XML file.
		File myFile = new File(filePath);
		try {
			// createNewFile leaves an existing file alone, but opening a FileOutputStream below
			// truncates it, so existing entries are erased.
			myFile.createNewFile();
		} catch (IOException ioe) {
			Logger.error(tag,
					"exception in createNewFile() method");
			return false;
		}

		// we have to bind the new file with a FileOutputStream
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(myFile);
		} catch (FileNotFoundException e) {
			Logger.error(tag,
					"can't create FileOutputStream");
			return false;
		}
		// we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// we set the FileOutputStream as output for the serializer, using
			// UTF-8 encoding
			serializer.setOutput(fileos, "UTF-8");

			// Add content
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.startTag(null, "InstallInfos");

			serializer.endTag(null, "InstallInfos");

			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			Logger.error("Exception", "error occurred while creating xml file");
			creationSuccess = false;
		}

		return creationSuccess;
	}

	private static Document loadDocument() {
		Document doc = null;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// Returns null when the file is missing or cannot be parsed; hasInstallInfos checks
			// for that null.
			doc = builder.parse(new File(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

}
