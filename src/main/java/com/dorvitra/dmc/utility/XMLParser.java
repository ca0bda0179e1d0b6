/*
 * Parses an XML string into a DOM once in the constructor, and getListByTag then builds one object
 * per element with the given tag. Each field of that object whose name matches a child element
 * gets the child's trimmed text, and child elements with no matching field are skipped.
 */
package com.dorvitra.dmc.utility;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads objects out of an XML text: one per element of a tag, each field from the child element
 * of the same name.
 */
public class XMLParser {

	private final Document document;

	public XMLParser(String xml) throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	public <T> List<T> getListByTag(String tag, Class<T> type) throws Exception {
		List<T> list = new ArrayList<T>();
		// Matches the tag at any depth and returns the elements in document order, so nested
		// elements with the same tag each yield an object.
		NodeList elements = document.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			// The type needs a no-argument constructor; otherwise this throws and no list is
			// returned.
			T object = type.getDeclaredConstructor().newInstance();
			NodeList children = elements.item(i).getChildNodes();
			for (int c = 0; c < children.getLength(); c++) {
				Node child = children.item(c);
				if (child instanceof Element) {
					try {
						// Looks only at fields the class itself declares, not inherited ones; the
						// value set is always a String, so a matching field of another type makes
						// set throw.
						Field field = type.getDeclaredField(child.getNodeName());
						field.setAccessible(true);
						field.set(object, child.getTextContent().trim());
					} catch (NoSuchFieldException e) {
					}
				}
			}
			list.add(object);
		}
		return list;
	}
}
