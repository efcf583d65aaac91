/*
 * Read-only view of a signed consent: each getter reads one string property from the wrapped
 * server object and gives null when that property is missing or JSON null.
 */
package com.lorvirix.axon.model.study;

import com.lorvirix.axon.model.base.AxonObject;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

/**
 * A signed consent as the server returns it for a consent task.
 */
public class SignedConsentInfo extends AxonObject {
    public SignedConsentInfo(ObjectInstance instance) {
        super(instance);
    }

    public String getDocument() {
        return instance.stringValueWithPropertyName("c_document");
    }

    public String getSigner() {
        return instance.stringValueWithPropertyName("c_signer");
    }

    /**
     * The signing date is returned as the raw string the server sent; nothing here parses it.
     */
    public String getSignedDate() {
        return instance.stringValueWithPropertyName("c_signed");
    }
}
