/*
 * Part of the stand-in of the app's servers: the SOAP 1.2 side of the warranty service.
 */
package com.ralsadex.usercare.standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the method call of a SOAP envelope and writes the answer envelope.
 */
final class Soap {

    static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    static final String NS = "http://tempuri.org/";

    /** A method call: its name and its arguments' texts. */
    static final class Call {
        final String method;
        final Map<String, String> args = new LinkedHashMap<String, String>();

        Call(String method) {
            this.method = method;
        }
    }

    /**
     * Only a SOAP 1.2 body is read: a SOAP 1.1 envelope is refused with an exception, where SOAP
     * 1.2 names a VersionMismatch fault for it.
     */
    static Call read(String envelope) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
        Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new IllegalArgumentException("no SOAP 1.2 body");
        }
        Element method = firstElement(body);
        if (method == null) {
            throw new IllegalArgumentException("empty SOAP body");
        }
        Call call = new Call(method.getLocalName());
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                call.args.put(n.getLocalName(), n.getTextContent());
            }
        }
        return call;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String answer(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response>"
                + "</soap:Body></soap:Envelope>";
    }

    /**
     * The code is always soap:Receiver, even for an unparsable or unknown call, where SOAP 1.2
     * gives soap:Sender to faults caused by the message.
     */
    static String fault(String reason) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code>"
                + "<soap:Reason><soap:Text xml:lang=\"en\">" + escape(reason) + "</soap:Text></soap:Reason>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
