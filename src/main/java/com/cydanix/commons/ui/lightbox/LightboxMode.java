package com.cydanix.commons.ui.lightbox;

/**
 * What the lightbox shows beside the image. METADATA: who made it, the article it belongs to and
 * its date.
 */
public enum LightboxMode {
    METADATA
}
