/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served by a registry): the parts of a
 * SOAP message that the app's warranty calls set and read.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

/**
 * A SOAP message: the header elements and the body object sent, and the body object received.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV_12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;

    public Element[] headerOut;

    public Object bodyOut;

    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * @return the namespace of the envelope's own elements for this SOAP version
     */
    public String envelopeNamespace() {
        return version == VER12 ? ENV_12 : ENV_11;
    }
}
