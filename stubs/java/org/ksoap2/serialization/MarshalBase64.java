/*
 * Stand-in for ksoap2's MarshalBase64 (ksoap2-android is not served by a registry).
 */
package org.ksoap2.serialization;

/**
 * Makes an envelope write byte-array properties as base64 text.
 */
public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
