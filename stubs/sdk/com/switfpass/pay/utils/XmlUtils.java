// Stand-in for the SwiftPass pay plug-in's XmlUtils (com.switfpass.pay.utils); own code written from the app's callers.
package com.switfpass.pay.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlUtils {
    /** The root element's child elements as name to text, e.g. &lt;xml&gt;&lt;status&gt;0&lt;/status&gt;&lt;/xml&gt;. */
    public static Map<String, String> parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        Map<String, String> map = new HashMap<String, String>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent());
            }
        }
        return map;
    }

    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue().replace("]]>", "]]]]><![CDATA[>");
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(value).append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
