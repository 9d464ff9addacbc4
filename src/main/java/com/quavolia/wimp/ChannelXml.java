/*
 * Reads the channel string from an mmiap.xml class-path resource with DOM. It returns an empty
 * string if the resource is absent, cannot be parsed or has no channel element.
 */
package com.quavolia.wimp;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChannelXml {

	/**
	 * 从mmiap.xml中读取渠道号
	 */
	public static String getMMChannel() {
		String channel = "";
		// A null stream means the resource is not at the class-path root, and parsing is skipped.
		InputStream is = WimpActivity.class.getResourceAsStream("/mmiap.xml");
		if (is != null) {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder builder = docFactory.newDocumentBuilder();
				Document doc = builder.parse(is);

				Element element = doc.getDocumentElement();
				NodeList childNodes = element.getChildNodes();

				// Only direct children of the root element are searched, and the first one named
				// channel wins. Its text content includes all text nested inside it.
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node item = childNodes.item(i);
					if (item.getNodeName() != null) {
						if (item.getNodeName().equals("channel")) {
							channel = item.getTextContent();
							System.out.println("channel=" + channel);
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} finally {
				// The stream is closed whether parsing succeeds or fails.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return channel;
	}
}
