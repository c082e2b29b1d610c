/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served by a registry).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * A SOAP envelope whose body is a {@link SoapObject}. With {@link #dotNet} the properties are
 * written in the method's namespace, as .NET services read them.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * @return true when byte arrays are written as base64 text
     */
    public boolean writesBase64() {
        return base64;
    }
}
