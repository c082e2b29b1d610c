/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2-android is not served by a registry): a small SOAP
 * client that posts the envelope over HTTP and reads the answer.
 */
package org.ksoap2.transport;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a SOAP envelope to a URL and puts the answer's body into the envelope's bodyIn, as a
 * {@link SoapObject} named after the answer element, whose properties are its child elements'
 * texts.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = write(envelope);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12) {
                conn.setRequestProperty("Content-Type",
                        "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            } else {
                conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try {
                envelope.bodyIn = read(in, envelope.envelopeNamespace());
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] write(SoapEnvelope envelope) throws IOException {
        String env = envelope.envelopeNamespace();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlSerializer xml = new KXmlSerializer();
        xml.setOutput(bytes, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", env);
        xml.startTag(env, "Envelope");
        if (envelope.headerOut != null) {
            xml.startTag(env, "Header");
            for (Element element : envelope.headerOut) {
                element.write(xml);
            }
            xml.endTag(env, "Header");
        }
        xml.startTag(env, "Body");
        if (envelope.bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) envelope.bodyOut, envelope);
        }
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
        xml.endDocument();
        return bytes.toByteArray();
    }

    private static void writeObject(XmlSerializer xml, SoapObject object, SoapEnvelope envelope) throws IOException {
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        String ns = object.getNamespace();
        xml.setPrefix("", ns);
        xml.startTag(ns, object.getName());
        String childNs = dotNet ? ns : "";
        for (Map.Entry<String, Object> p : object.getProperties().entrySet()) {
            Object value = p.getValue();
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value, envelope);
                continue;
            }
            // Each property is written without an xsi:type attribute. ksoap2 adds one to each
            // property unless the envelope's implicitTypes is set.
            xml.startTag(childNs, p.getKey());
            if (value instanceof byte[] && envelope instanceof SoapSerializationEnvelope
                    && ((SoapSerializationEnvelope) envelope).writesBase64()) {
                xml.text(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else if (value != null) {
                xml.text(String.valueOf(value));
            }
            xml.endTag(childNs, p.getKey());
        }
        xml.endTag(ns, object.getName());
    }

    private static SoapObject read(InputStream in, String env) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        // down to the body's first element
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no SOAP body in the answer");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            // A SOAP fault is thrown here as an IOException that carries the fault's texts. ksoap2
            // instead parses the fault into a SoapFault, stores it in bodyIn and raises nothing
            // from call.
            throw new IOException("SOAP fault: " + faultText(parser));
        }
        SoapObject answer = new SoapObject(parser.getNamespace(), parser.getName());
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                String name = parser.getName();
                // Only the answer element's direct children become properties, each holding its
                // plain text. A child that has elements of its own makes nextText throw. ksoap2
                // instead reads nested elements into nested SoapObjects and text values into
                // SoapPrimitive.
                answer.addProperty(name, parser.nextText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return answer;
    }

    private static String faultText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                sb.append(parser.getText().trim()).append(' ');
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return sb.toString().trim();
    }
}
